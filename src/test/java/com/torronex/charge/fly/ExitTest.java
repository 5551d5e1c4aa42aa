/*
 * Covers the two ways MainActivity ends. The first test destroys a started kiosk through its
 * controller and expects a warn=7 report, stop requests for three of its services, a closed box
 * link and a toast. The second sends a USB permission broadcast with the grant set to false while
 * only the panels are up, and waits for the activity to finish.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.dalrator.service.widget.download.DownloadFileService;
import com.dalrator.usb.UsbHandler;
import com.dalrator.usb.UsbPermissionHandler;
import com.dalrator.usb.UsbService;
import com.torronex.charge.fly.service.DeviceStatusService;
import com.torronex.charge.fly.view.act.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

/** Leaving the app, and leaving it when the USB permission is denied. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void destroyingTheMainScreenReportsStopsServicesAndClosesTheBox() throws Exception {
        MainActivity activity = KioskTestSupport.startKiosk();
        final PlatformServer platform = KioskTestSupport.platform();
        Application app = RuntimeEnvironment.getApplication();

        // The controller drives MainActivity through pause, stop and destroy in that order.
        KioskTestSupport.controller.pause().stop().destroy();

        assertTrue(KioskTestSupport.waitFor(() -> platform.last("warn") != null));
        assertEquals("warn device_code=D0001 warn=7", platform.last("warn"));
        Set<String> stopped = new HashSet<>();
        Intent intent;
        // Each call consumes one recorded stop request, so the set collects them whatever order
        // they were made in.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(UsbService.class.getName()));
        assertTrue(stopped.contains(DownloadFileService.class.getName()));
        assertTrue(stopped.contains(DeviceStatusService.class.getName()));
        // With the link closed, a write to the box returns false.
        assertFalse(UsbHandler.getInstance().write("aa 80 55"));
        assertEquals("app被关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedUsbPermissionFinishesTheMainScreen() throws Exception {
        // asked as the box's service starts, before the video's surface exists
        KioskTestSupport.setUpKiosk(KioskTestSupport.SERIAL);
        // showPanels is used instead of showMainScreen, so no video surface has been created when
        // the broadcast arrives.
        final MainActivity activity = KioskTestSupport.showPanels();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbPermissionHandler.ACTION_DEVICE_PERMISSION)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));

        assertTrue(KioskTestSupport.waitFor(activity::isFinishing));
        // The lifecycle is completed here so isDestroyed can be checked.
        KioskTestSupport.controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
