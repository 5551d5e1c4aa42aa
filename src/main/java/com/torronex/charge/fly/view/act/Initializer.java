/*
 * Runs the start-up chain for the activity. checkDangerPermissions asks for the three permissions
 * through PermissionHandler. On grant, onPermissionGranted checks the auto-install setting and
 * opens it at most once. Returning from that setting, the activity passes the result to
 * onActivityResult, which checks permissions again. Once the setting is on, loadDeviceInfo fetches
 * the device info and both advertisement lists. It then saves them, preloads video thumbnails,
 * starts UsbService and finally calls the success listener. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here for the chain to go on.
 */
package com.torronex.charge.fly.view.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.dalrator.as.AutoInstallHelper;
import com.dalrator.library.permission.PermissionHandler;
import com.dalrator.library.utils.FileUtils;
import com.dalrator.library.utils.ToastUtils;
import com.dalrator.service.ServiceManager;
import com.dalrator.service.apis.ApiService;
import com.dalrator.service.apis.bean.AdBean;
import com.dalrator.service.apis.bean.DeviceInfo;
import com.dalrator.service.apis.bean.ImageOrVideoBean;
import com.dalrator.service.map.ResultMap;
import com.dalrator.service.utils.SPManager;
import com.dalrator.usb.UsbService;
import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.widget.viewpager.VideoThumbHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 启动初始化：权限、自动安装设置、向平台取设备信息和广告、启动 USB 服务
 */
public class Initializer implements PermissionHandler.PermissionResultCallback {

    public static final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Request code for the auto-install settings screen; only this code sends onActivityResult
     * back into the permission check.
     */
    public static final int REQUEST_CODE_AUTO_INSTALL = 8989;
    public static final String[] DANGER_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity activity;
    private final PermissionHandler permissionHandler;
    private OnInitializedSuccessListener onInitializedSuccessListener;
    /**
     * Keeps the settings screen from opening again. Once it has been opened, a later grant with
     * the setting still off simply returns without loading.
     */
    private boolean autoInstallSettingOpened;
    /**
     * Set while a request is running and cleared only in onError, so after a success further calls
     * to loadDeviceInfo do nothing.
     */
    private boolean loading;

    public Initializer(Activity activity) {
        this.activity = activity;
        this.permissionHandler = new PermissionHandler(this);
    }

    public void setOnInitializedSuccessListener(OnInitializedSuccessListener onInitializedSuccessListener) {
        this.onInitializedSuccessListener = onInitializedSuccessListener;
    }

    public void checkDangerPermissions() {
        permissionHandler.checkPermissions(activity, REQUEST_CODE_PERMISSIONS, DANGER_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AUTO_INSTALL) {
            // Re-checking permissions leads back to onPermissionGranted, which then finds out
            // whether the user turned the setting on.
            checkDangerPermissions();
        }
    }

    @Override
    public void onRequestPermissions() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (!AutoInstallHelper.getInstance().isAutoInstallEnabledInSettings(activity)) {
            if (!autoInstallSettingOpened) {
                autoInstallSettingOpened = true;
                AutoInstallHelper.getInstance().openAutoInstallSetting(activity);
            }
            return;
        }
        loadDeviceInfo();
    }

    @Override
    public void onPermissionDenied(int requestCode, boolean deniedForever, String... permissions) {
        // Denial only shows a toast built from the denied permissions; the chain stops until the
        // check is called again.
        ToastUtils.toast(permissionHandler.getAlertContent(permissions));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getSerial() {
        try {
            // From API 26 the serial needs Build.getSerial(), which needs the phone-state
            // permission asked for above. If that call throws SecurityException, the old
            // Build.SERIAL field is used instead.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }

    // 设备信息 → 广告图片与视频 → 保存 → 启动 USB 服务；失败时留给下一次检查
    private void loadDeviceInfo() {
        // Makes overlapping calls, such as repeated grants, start only one request.
        if (loading) {
            return;
        }
        loading = true;
        final ApiService api = ServiceManager.getInstance().getApiService();
        // Everything up to observeOn runs on the IO scheduler, and the observer runs on the main
        // thread. ResultMap unwraps the platform response before the ad lookups use the device
        // info.
        api.getDeviceInfo(getSerial(), JPushInterface.getRegistrationID(activity))
                .subscribeOn(Schedulers.io())
                .map(new ResultMap<DeviceInfo>())
                .flatMap(new Func1<DeviceInfo, Observable<Object[]>>() {
                    @Override
                    public Observable<Object[]> call(final DeviceInfo deviceInfo) {
                        // zip waits for both ad requests and emits once. The style "1" list
                        // becomes images and the style "2" list becomes videos. A failure in
                        // either one, or in the device-info call, goes to onError instead.
                        return Observable.zip(ads(api, deviceInfo, "1"), ads(api, deviceInfo, "2"),
                                new Func2<List<AdBean>, List<AdBean>, Object[]>() {
                                    @Override
                                    public Object[] call(List<AdBean> images, List<AdBean> videos) {
                                        return new Object[]{deviceInfo, images, videos};
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Clearing the flag here is the only way a later permission grant can
                        // retry after a failure.
                        loading = false;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object[] result) {
                        // The array order is fixed by the zip function above: device info, then
                        // images, then videos.
                        BaseApp.getInstance().setDeviceInfo((DeviceInfo) result[0]);
                        SPManager.getInstance().saveAdImages((List<AdBean>) result[1]);
                        saveVideos((List<AdBean>) result[2]);
                    }
                });
    }

    private static Observable<List<AdBean>> ads(ApiService api, DeviceInfo deviceInfo, String style) {
        // The store id and device code from the device info pick the ad set, and style picks which
        // kind of ad.
        return api.getImageOrVideoDownloadUrl(deviceInfo.getStore_id(), deviceInfo.getDevice_code(), style)
                .map(new ResultMap<ImageOrVideoBean>())
                .map(new Func1<ImageOrVideoBean, List<AdBean>>() {
                    @Override
                    public List<AdBean> call(ImageOrVideoBean bean) {
                        // A missing body or ad list becomes an empty list, so zip always gets a
                        // value and saveVideos never loops over null.
                        return bean == null || bean.getAd() == null ? new ArrayList<AdBean>() : bean.getAd();
                    }
                });
    }

    private void saveVideos(final List<AdBean> videos) {
        List<String> paths = new ArrayList<>();
        for (AdBean video : videos) {
            // One thumbnail path per video, in the same order as the list, taken from its mp4
            // content.
            paths.add(video.getMp4_content());
        }
        VideoThumbHolder.getInstance().preLoadVideoThumb(paths, new VideoThumbHolder.onPreLoadVideoThumbFinishListener() {
            @Override
            public void onPreLoadVideoThumbFinish() {
                // Runs only after every thumbnail preload has finished. The movies folder is
                // cleared, the new list is saved and the USB service is started. The listener is
                // called last, so it sees all of this already done.
                FileUtils.deleteFolderOrFile(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
                SPManager.getInstance().saveAdVideos(videos);
                activity.startService(new Intent(activity, UsbService.class));
                if (onInitializedSuccessListener != null) {
                    onInitializedSuccessListener.onInitializedSuccess();
                }
            }
        });
    }

    public interface OnInitializedSuccessListener {
        void onInitializedSuccess();
    }
}
