/*
 * Listens for USB broadcasts and reacts to device attachment and permission results. A single
 * instance holds a receiver that opens the device through UsbHandler on attachment and posts an
 * ExitEvent when permission is refused. Registering and unregistering use a weakly held context,
 * and unregistering clears the singleton so the next getInstance builds a fresh one.
 */
package com.dalrator.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class UsbPermissionHandler {

    public static final String ACTION_DEVICE_PERMISSION = "com.linc.USB_PERMISSION";
    private static UsbPermissionHandler instance;
    private UsbManager usbManager;
    /**
     * Weak so the singleton does not keep the registering context alive; both register and
     * unregister need it still reachable.
     */
    private WeakReference<Context> context;
    private UsbDevice usbDevice;
    private boolean isFirst = true;

    private UsbPermissionHandler(Context context) {
        this.usbManager = (UsbManager) context.getApplicationContext()
                .getSystemService(Context.USB_SERVICE);
        this.context = new WeakReference<>(context);
    }

    /**
     * The context argument is used only when the instance is first created; later calls ignore it
     * until unregisterUsbReceiver clears the instance.
     */
    public static UsbPermissionHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (UsbHandler.class) {
                if (instance == null) {
                    instance = new UsbPermissionHandler(context);
                }
            }
        }
        return instance;
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Attachment triggers an open attempt; a short toast is shown if it fails.
                if (!UsbHandler.getInstance().findAndOpenDevice()) {
                    Toast.makeText(context, "没能连上", Toast.LENGTH_SHORT).show();
                }
            } else if (UsbPermissionHandler.ACTION_DEVICE_PERMISSION.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Granted permission only logs, and only when the broadcast carries no device;
                // refusal posts an ExitEvent.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice == null) {
                        Log.i("sck220", "prepare: usb permission denied");
                    }
                } else {
                    EventBus.getDefault().post(new ExitEvent());
                }
            }
        }
    };

    public void registerUsbReceiver() {
        if (context != null) {
            // The referent may have been collected, in which case registration is skipped
            // silently.
            Context context = this.context.get();
            if (context != null) {
                IntentFilter usbFilter = new IntentFilter();
                usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                usbFilter.addAction(ACTION_DEVICE_PERMISSION);
                context.registerReceiver(mUsbReceiver, usbFilter);
            }
        }
    }

    public void unregisterUsbReceiver() {
        if (context != null) {
            Context context = this.context.get();
            if (context != null) {
                try {
                    // Unregistering a receiver that is not registered throws, so the error is
                    // printed rather than propagated.
                    context.unregisterReceiver(mUsbReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        instance = null;
    }

}
