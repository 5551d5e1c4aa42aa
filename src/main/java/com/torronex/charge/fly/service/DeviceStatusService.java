/*
 * Starts or stops the tablet drawing power from the box according to a boolean extra in each start
 * command. It also stops charging when the service is destroyed.
 */
package com.torronex.charge.fly.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalrator.usb.PadChargeManager;

/**
 * 充电盒在充电时，平板从它给自己充电；盒子不在充电时停止
 */
public class DeviceStatusService extends Service {

    public static final String EXTRA_DEVICE_CHARGING = "device_charging";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the current charging state untouched.
        if (intent != null) {
            // Charging is always stopped first, so repeated commands never stack a second start,
            // and a false or missing extra leaves charging off.
            PadChargeManager.getInstance().stopCharging();
            if (intent.getBooleanExtra(EXTRA_DEVICE_CHARGING, false)) {
                PadChargeManager.getInstance().startCharging();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here means charging does not continue once the service is gone.
        PadChargeManager.getInstance().stopCharging();
    }
}
