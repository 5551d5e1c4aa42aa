/*
 * Checks the idle timer that dims the main screen. Brightness starts with no override and drops to
 * DIM_BRIGHTNESS after IDLE_TIME of main-looper time. A touch brings it back and starts the full
 * wait again.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.torronex.charge.fly.utils.WindowLightManager;
import com.torronex.charge.fly.view.act.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen dims after the idle time; a touch brings it back and starts the time again. */
@RunWith(RobolectricTestRunner.class)
public class WindowLightTest {

    @Test
    public void screenDimsWhenIdleAndATouchRestoresIt() throws Exception {
        MainActivity activity = KioskTestSupport.startKiosk();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0);

        // Advancing the main looper's clock by IDLE_TIME runs the pending dim.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WindowLightManager.IDLE_TIME));
        assertEquals(WindowLightManager.DIM_BRIGHTNESS, brightness(activity), 0);

        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0);
        // One second short of IDLE_TIME after the touch, the screen is still bright, so the wait
        // counts from the touch rather than from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WindowLightManager.IDLE_TIME - 1000));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(WindowLightManager.DIM_BRIGHTNESS, brightness(activity), 0);
    }

    /**
     * Reads the window's brightness, which the asserts compare with a delta of 0.
     */
    private static float brightness(MainActivity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
