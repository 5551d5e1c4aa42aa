package com.dalrator.service.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dalrator.service.ServiceManager;
import com.dalrator.service.apis.bean.DeviceInfo;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 向平台上报状态、电量和点击；没有设备信息时什么都不发
 */
public class InfoUploadUtils {

    public static void uploadState(DeviceInfo deviceInfo, int state) {
        if (deviceInfo == null) {
            return;
        }
        send(ServiceManager.getInstance().getApiService().warnToService(deviceInfo.getDevice_code(), String.valueOf(state)));
    }

    /**
     * @param deviceElectricity 充电盒的电量；平板自己的电量从系统电池广播读取
     */
    public static void uploadDeviceInfo(Context context, DeviceInfo deviceInfo, int deviceElectricity) {
        if (deviceInfo == null) {
            return;
        }
        send(ServiceManager.getInstance().getApiService().uploadDeviceInfo(deviceInfo.getDevice_code(),
                deviceElectricity, getBatteryLevel(context)));
    }

    /**
     * @param style 1 图片标签，2 视频
     */
    public static void uploadClickCondition(DeviceInfo deviceInfo, int style) {
        if (deviceInfo == null) {
            return;
        }
        send(ServiceManager.getInstance().getApiService().clickRate(deviceInfo.getDevice_code(), String.valueOf(style)));
    }

    private static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : level;
    }

    private static void send(Observable<String> observable) {
        observable.subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
            }
        });
    }
}
