/*
 * Repeatedly sends the self-charge frame to the USB device while charging is requested.
 * startCharging starts an RxJava timer that writes the frame through UsbHandler, and stopCharging
 * cancels it; the singleton keeps the one subscription both methods share.
 */
package com.dalrator.usb;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PadChargeManager {
    private static PadChargeManager instance = null;
    private Disposable disposable;

    public static PadChargeManager getInstance() {
        if (instance == null) {
            synchronized (PadChargeManager.class) {
                if (instance == null) {
                    instance = new PadChargeManager();
                }
            }
        }
        return instance;
    }

    private PadChargeManager() {
    }

    public void startCharging() {
        // Fires at once, then every 10 seconds, writing on the main thread; write queues the frame
        // while the device is disconnected.
        disposable = Observable.interval(0L, 10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        UsbHandler.getInstance().write(CommandConstant.START_CHARGE_FOR_SELF);
                    }
                });
    }

    public void stopCharging() {
       // Only ends the repeat; no stop frame is sent.
       if(disposable != null && !disposable.isDisposed()){
           disposable.dispose();
       }
    }

}
