/*
 * Gives the payment QR code content from the device info that the application holds.
 */
package com.torronex.charge.fly.utils;

import com.dalrator.service.apis.bean.DeviceInfo;
import com.torronex.charge.fly.BaseApp;

public class Constant {

    /**
     * 支付二维码的内容：平台为本设备给出的 image_code
     */
    public static String getQrStr() {
        DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
        // Returns an empty string both before the device info is loaded and when it has no
        // image_code, so callers never get null.
        return deviceInfo == null || deviceInfo.getImage_code() == null ? "" : deviceInfo.getImage_code();
    }
}
