/*
 * Reports device power state to the server using BaseApp's DeviceInfo. A boot broadcast sends 8
 * and also resumes pending scan-to-charge work, shutdown sends 7, and any other action sends 9.
 */
package com.torronex.charge.fly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.utils.NetStateChecker;
import com.dalrator.service.utils.InfoUploadUtils;

public class BootTurnedOnOrOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 9 remains for any action that is neither boot completed nor shutdown.
        int status = 9;
        // BOOT_COMPLETED接收开机广播是需要进行权限申请:android.permission.RECEIVE_BOOT_COMPLETED
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            status = 8;
            // 检测是否有未完成的扫码充电任务
            NetStateChecker.getInstance(context).startCharging();
        } else if(Intent.ACTION_SHUTDOWN.equalsIgnoreCase(intent.getAction())){
            status = 7;
        }

        // Passes whatever DeviceInfo BaseApp holds, which is null if setDeviceInfo has not run
        // yet.
        InfoUploadUtils.uploadState(BaseApp.getInstance().getDeviceInfo(), status);
    }
}
