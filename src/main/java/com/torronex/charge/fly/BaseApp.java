/*
 * An Application subclass that keeps a static reference to itself and a shared DeviceInfo that
 * other classes read through getInstance().getDeviceInfo(). On create it sets up push, the network
 * request manager and speech. On exit it reports state 7 with the current DeviceInfo, stops three
 * services and releases the USB receiver and device.
 */
package com.torronex.charge.fly;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torronex.charge.fly.service.DeviceStatusService;
import com.torronex.charge.fly.widget.TTSHandler;
import com.dalrator.library.BaseApplication;
import com.dalrator.library.utils.ToastUtils;
import com.dalrator.service.ServiceManager;
import com.dalrator.service.apis.bean.DeviceInfo;
import com.dalrator.service.utils.InfoUploadUtils;
import com.dalrator.service.widget.download.DownloadFileService;
import com.dalrator.usb.UsbHandler;
import com.dalrator.usb.UsbPermissionHandler;
import com.dalrator.usb.UsbService;

public class BaseApp extends BaseApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created;
     * setInstance can replace it.
     */
    private static BaseApp instance;
    /**
     * Stays null until setDeviceInfo is called; JPushReceiver checks for null before using it.
     */
    private DeviceInfo deviceInfo;

    public static void setInstance(BaseApp instance) {
        BaseApp.instance = instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate so getInstance already returns this app during the
        // init calls below and in any receiver.
        instance = this;

        JPushInterface.setDebugMode(false);     // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);              // 初始化 JPush

        // 初始化 网络请求管理器
        ServiceManager.getInstance().init();

        // 初始化 语音
        TTSHandler.getInstance().init(this);
    }

    @Override
    public void exit() {
        super.exit();

        ToastUtils.toast("app被关闭");

        // Runs before the services are stopped, so the state is queued while networking is still
        // set up.
        appStop();
        stopService(new Intent(this, UsbService.class));
        stopService(new Intent(this, DownloadFileService.class));
        stopService(new Intent(this, DeviceStatusService.class));

        // remove usb permission receiver
        UsbPermissionHandler.getInstance(this).unregisterUsbReceiver();
        // usb close
        UsbHandler.getInstance().closeDevice();
    }

    private void appStop() {
        // 7 is the same state code BootTurnedOnOrOffReceiver sends for a shutdown broadcast;
        // deviceInfo is passed even when it is null.
        InfoUploadUtils.uploadState(deviceInfo, 7);
    }
}
