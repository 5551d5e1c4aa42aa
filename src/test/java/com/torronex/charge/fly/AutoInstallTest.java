/*
 * Checks that a kiosk started with accessibility switched off launches the accessibility settings
 * once and keeps its main content hidden. The content then appears after the setting is switched
 * on and the settings screen returns. The button helper hangs clickable, enabled nodes under a
 * root through the shadow. The service is then given a window-state event with that root as its
 * active window, and only the node with the install text may receive a click.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dalrator.as.AutoInstallHelper;
import com.dalrator.as.service.InstallAccessibilityService;
import com.torronex.charge.fly.view.act.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start opens the auto-install setting once while it is off; the service presses the installer's buttons. */
@RunWith(RobolectricTestRunner.class)
public class AutoInstallTest {

    private static AccessibilityNodeInfo button(String text, AccessibilityNodeInfo parent) {
        // The node is returned so the actions performed on it can be read afterwards through its
        // shadow.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(true);
        node.setEnabled(true);
        shadowOf(parent).addChild(node);
        return node;
    }

    @Test
    public void settingIsOpenedOnceWhileOffAndTheServicePressesInstall() throws Exception {
        KioskTestSupport.setUpKiosk(KioskTestSupport.SERIAL);
        // setUpKiosk switched accessibility on and listed InstallAccessibilityService; only the
        // master switch is turned off here, so the service list stays in place.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        final MainActivity activity = KioskTestSupport.launch();
        // idle() runs the posted start-up work, so Initializer's check and the settings launch
        // happen before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AutoInstallHelper.getInstance().isAutoInstallEnabledInSettings(activity));
        // Reading the next started activity consumes the recorded launch, so the null read further
        // down means no second launch was made.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, opened.intent.getAction());
        assertEquals(8989, opened.requestCode);
        Thread.sleep(5500); // the next check of Initializer: the setting is not opened again
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(View.GONE, activity.findViewById(R.id.flContent).getVisibility());

        // the owner switches it on and comes back: Initializer checks again at once
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(AutoInstallHelper.getInstance().isAutoInstallEnabledInSettings(activity));
        // The result delivered is RESULT_CANCELED, and the content must still appear, so the new
        // check does not depend on RESULT_OK.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(KioskTestSupport.waitFor(() -> activity.findViewById(R.id.flContent).getVisibility() == View.VISIBLE));

        InstallAccessibilityService service = Robolectric.setupService(InstallAccessibilityService.class);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        // Cancel is added before install, so a service that clicked the first clickable child
        // would hit cancel and fail the last assertion.
        AccessibilityNodeInfo cancel = button("取消", root);
        AccessibilityNodeInfo install = button("安装", root);
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // Exactly one action, a single ACTION_CLICK, is expected on the install node.
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(install).getPerformedActions());
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
    }
}
