/*
 * Dims the current activity's window after a minute without scheduleToDim being called again. Each
 * call cancels the pending dim, restores normal brightness and starts the minute over. The dim
 * runnable and each call share one main-thread Handler. The activity is kept only weakly.
 */
package com.torronex.charge.fly.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * 无人操作一段时间后调暗屏幕；每次操作恢复亮度并重新计时
 */
public class WindowLightManager {

    /**
     * 60 000 ms of idle time before dimming.
     */
    public static final long IDLE_TIME = 60 * 1000;
    /**
     * Window brightness for the dimmed state, as a fraction of full brightness where 1.0 is the
     * maximum.
     */
    public static final float DIM_BRIGHTNESS = 0.05f;

    private static volatile WindowLightManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak so that a finished activity can still be collected while a dim task is pending; the
     * latest call replaces it.
     */
    private WeakReference<Activity> activityRef;

    private final Runnable dimTask = new Runnable() {
        @Override
        public void run() {
            setBrightness(DIM_BRIGHTNESS);
        }
    };

    private WindowLightManager() {
    }

    public static WindowLightManager getInstance() {
        if (instance == null) {
            synchronized (WindowLightManager.class) {
                if (instance == null) {
                    instance = new WindowLightManager();
                }
            }
        }
        return instance;
    }

    public void scheduleToDim(Activity activity) {
        // Removing first keeps at most one dim task pending, so the countdown always starts from
        // the latest call.
        handler.removeCallbacks(dimTask);
        activityRef = new WeakReference<>(activity);
        // BRIGHTNESS_OVERRIDE_NONE hands the brightness back to the system setting instead of
        // fixing a level.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        handler.postDelayed(dimTask, IDLE_TIME);
    }

    private void setBrightness(float brightness) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // A collected or finishing activity is skipped, so a late dim task changes nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
