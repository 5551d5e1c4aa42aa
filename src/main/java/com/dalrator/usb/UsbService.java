/*
 * Keeps the USB link running as a started service: onCreate prepares UsbHandler and the broadcast
 * receiver, each start command tries to open the device, and every reply read is parsed into a
 * ReadDataEvent and posted on EventBus. onDestroy closes the device and then unregisters the
 * receiver.
 */
package com.dalrator.usb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class UsbService extends Service implements UsbHandler.ReadCallBack {

    @Override
    public void onCreate() {
        super.onCreate();
        // init must precede any open, so it runs before the receiver can deliver an attach
        // broadcast.
        UsbHandler.getInstance().init(this);
        UsbHandler.getInstance().setReadCallback(this);
        UsbPermissionHandler.getInstance(this).registerUsbReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skips opening on a null intent, which the system passes when restarting a sticky
        // service.
        if (intent != null) {
            UsbHandler.getInstance().findAndOpenDevice();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onReadSomething(String content) {
        ReadDataEvent readDataEvent = new ReadDataEvent(UsbHandler.getInstance().parseOriginalResultString(content),
                UsbHandler.getInstance().parseResultString(content), UsbHandler.getInstance().getReturnType(content));
        Log.i("BLSCK", "onReadSomething: " + readDataEvent + "\n" + content);
        switch (readDataEvent.getReturnType()) {
            case "00":
                break;

            case "04":
                break;

            case "05":
                break;

            default:
                break;
        }
        EventBus.getDefault().post(readDataEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UsbHandler.getInstance().closeDevice();
        UsbPermissionHandler.getInstance(this).unregisterUsbReceiver();
    }
}
