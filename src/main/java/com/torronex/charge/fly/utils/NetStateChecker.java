/*
 * Resumes a scan-to-charge session after boot. startCharging checks that the saved session has
 * time left. Then it either sends the start command at once or registers a connectivity receiver.
 * That receiver unregisters itself and sends the command on the first broadcast that finds the
 * network connected. The waiting flag keeps register and unregister in pairs.
 */
package com.torronex.charge.fly.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalrator.library.utils.NetUtils;
import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.utils.SPManager;
import com.dalrator.usb.CommandConstant;
import com.dalrator.usb.UsbHandler;

/**
 * 开机后：有未完成的扫码充电时，等网络连上再让充电盒继续充电
 */
public class NetStateChecker {

    private static NetStateChecker instance;
    private final Context context;
    /**
     * True only while netReceiver is registered, so it is never registered twice or unregistered
     * when absent.
     */
    private boolean waiting;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts also arrive on disconnects, so only a connected state ends
            // the wait.
            if (NetUtils.isNetConnected()) {
                stopWaiting();
                resumeCharging();
            }
        }
    };

    private NetStateChecker(Context context) {
        // The application context lets this singleton outlive whichever activity first asked for
        // it.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetStateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetStateChecker(context);
        }
        return instance;
    }

    public void startCharging() {
        ChargeEnableBean bean = SPManager.getInstance().getCurrentChargeBean();
        // The session ends at startTime plus time. For example, start 1000 and time 500 give an
        // end of 1500, so at 1500 or later nothing is sent.
        if (bean.getStartTime() + bean.getTime() <= System.currentTimeMillis()) {
            return;
        }
        if (NetUtils.isNetConnected()) {
            resumeCharging();
        } else if (!waiting) {
            waiting = true;
            context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void stopWaiting() {
        if (waiting) {
            waiting = false;
            context.unregisterReceiver(netReceiver);
        }
    }

    private void resumeCharging() {
        UsbHandler.getInstance().write(CommandConstant.START_CHARGE_FOR_DEVICES);
    }
}
