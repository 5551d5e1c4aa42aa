/*
 * Receives push SDK broadcasts and acts only on notification-received, whose extras JSON "type"
 * selects one of four jobs. These jobs download a new APK when the version differs, download a
 * device program file, refresh the ad images or videos, or stop charging over USB and notify the
 * server. Downloads are handed to DownloadFileService by intent. Ad refreshes call the API on an
 * IO thread, deliver results on the main thread, save them through SPManager and post EventBus
 * events. The context is kept in a field so the later video callback can still reach storage.
 */
package com.torronex.charge.fly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.widget.ChargeCountDownTimer;
import com.torronex.charge.fly.widget.viewpager.VideoThumbHolder;
import com.dalrator.library.utils.AppUtils;
import com.dalrator.library.utils.FileUtils;
import com.dalrator.library.utils.LogUtils;
import com.dalrator.service.ServiceManager;
import com.dalrator.service.apis.bean.AdBean;
import com.dalrator.service.apis.bean.DeviceInfo;
import com.dalrator.service.apis.bean.ImageOrVideoBean;
import com.dalrator.service.map.ResultMap;
import com.dalrator.service.utils.SPManager;
import com.dalrator.service.widget.download.DownloadFileBean;
import com.dalrator.service.widget.download.DownloadFileService;
import com.dalrator.usb.AdVideoUpdateEvent;
import com.dalrator.usb.CommandConstant;
import com.dalrator.usb.UsbHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * SDK 推送消息接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    /** TYPE_APK_UPDATE 自动下载安装新版本apk */
    public static final int TYPE_APK_UPDATE = 1;
    /** TYPE_DEVICE_UPDATE 自动下载安装新版本底层程序 */
    public static final int TYPE_DEVICE_UPDATE = 2;
    /** WEB单个设备端修改终端广告屏的显示广告内容 */
    public static final int TYPE_NEW_IMAGE_OR_VIDEO = 3;
    /** 云端通知停止充电 */
    public static final int TYPE_STOP_CHARGE = 4;

    /**
     * Overwritten on every broadcast; the asynchronous video callback uses whichever context was
     * stored last.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        String action = intent.getAction();

        // Logs the action with the raw extras string, which can be null for actions that carry no
        // extras.
        LogUtils.logIs(action, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));

        // The registration, custom message, opened and connection branches are empty, so only
        // notification-received does any work.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            // SDK 向 JPush 服务器注册
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // 接收到推送下来的自定义消息

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            // 接收服务器推送的通知

            try {
                // Extras must be a JSON object; malformed JSON or a missing key throws
                // JSONException, which the catch below only prints, so that job is skipped.
                JSONObject jsonObject = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
                // A type outside 1 to 4 falls through to default and is ignored.
                int type = jsonObject.getInt("type");
                switch (type) {
                    case TYPE_APK_UPDATE:
                        String versionName = AppUtils.getVersionName(context);
                        // Any difference triggers a download, whether newer or older: app "1.2.0"
                        // with pushed "1.2.1" downloads, while equal strings skip it.
                        if (!versionName.equals(jsonObject.getString("versionCode"))) {
                            DownloadFileBean downloadFileBean = new DownloadFileBean();
                            downloadFileBean.setFileUrl(jsonObject.getString("download_url"));
                            downloadFileBean.setFileMimeType(DownloadFileBean.FILE_MIME_TYPE_APK);
                            downloadFileBean.setFileSavePath(FileUtils.getCachePath(DownloadFileService.FILENAME_OF_APK_SAVED_LOCALLY));
                            downloadFile(context, downloadFileBean);
                        }
                        break;
                    // No version check here, so every push of this type starts a download.
                    case TYPE_DEVICE_UPDATE:
                        // Declared at switch scope; the APK case's variable of the same name lives
                        // inside its if block, so both compile.
                        DownloadFileBean downloadFileBean = new DownloadFileBean();
                        downloadFileBean.setFileUrl(jsonObject.getString("download_url"));
                        downloadFileBean.setFileMimeType(DownloadFileBean.FILE_MIME_TYPE_FILE);
                        downloadFileBean.setFileSavePath(FileUtils.getCachePath(DownloadFileService.FILENAME_OF_DEVICE_SAVED_LOCALLY));
                        downloadFile(context, downloadFileBean);
                        break;
                    case TYPE_NEW_IMAGE_OR_VIDEO:
                        // 设备管理员主动修改了终端广告屏的显示广告内容
                        // 1:image; 2:video
                        int adType = jsonObject.getInt("style");
                        // Style 1 loads images; any other value, not only 2, loads video.
                        if (adType == 1 ) {
                            getNewAdImages();
                        } else {
                            getNewAdVideo();
                        }
                        break;
                    case TYPE_STOP_CHARGE:
                        // 通知设备停止充电
                        UsbHandler.getInstance().write(CommandConstant.STOP_CHARGE_FOR_DEVICES);
                        ChargeCountDownTimer.getInstance().stop();

                        DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
                        if (deviceInfo != null) {
                            // Every outcome is ignored, so a failed notification leaves no record
                            // here.
                            ServiceManager.getInstance().getApiService().chargeStopNotification(deviceInfo.getDevice_code())
                                    .subscribeOn(Schedulers.io())
                                    .map(new ResultMap<Void>())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Void>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onNext(Void aVoid) {
                                        }
                                    });
                        }

                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // 用户点击打开通知

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            // 连接状态变化时
        } else {
            // 其他接收通知或点击事件......
        }
    }

    // 启动下载服务下载文件
    private void downloadFile(Context context, DownloadFileBean downloadFileBean) {

        // putExtra only accepts the bean as Serializable or Parcelable, so DownloadFileBean must
        // be one of them for this to compile.
        Intent intent = new Intent(context, DownloadFileService.class);
        intent.putExtra(DownloadFileService.TO_DOWNLOAD_FILE, downloadFileBean);
        context.startService(intent);
    }

    // 获取新图片
    private void getNewAdImages() {
        // Without device info, no request is made and the cached images stay as they are.
        DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            ServiceManager.getInstance()
                    .getApiService()
                    .getImageOrVideoDownloadUrl(deviceInfo.getStore_id(), deviceInfo.getDevice_code(), "1")
                    .subscribeOn(Schedulers.io())
                    .map(new ResultMap<ImageOrVideoBean>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ImageOrVideoBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(ImageOrVideoBean imageOrVideoBean) {
                            // Only a null bean is skipped; a null ad list is still saved and
                            // posted.
                            if (imageOrVideoBean != null) {
                                SPManager.getInstance().saveAdImages(imageOrVideoBean.getAd());
                                // Posts the list itself, so subscribers receive it by its list
                                // type.
                                EventBus.getDefault().post(imageOrVideoBean.getAd());
                            }
                        }
                    });
        }
    }

    // 获取新视频
    private void getNewAdVideo() {
        DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            ServiceManager.getInstance()
                    .getApiService()
                    .getImageOrVideoDownloadUrl(deviceInfo.getStore_id(), deviceInfo.getDevice_code(), "2")
                    .subscribeOn(Schedulers.io())
                    .map(new ResultMap<ImageOrVideoBean>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ImageOrVideoBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(final ImageOrVideoBean imageOrVideoBean) {
                            // An empty or missing list returns early, leaving the saved video list
                            // and files untouched.
                            if (imageOrVideoBean == null || imageOrVideoBean.getAd() == null || imageOrVideoBean.getAd().size() <= 0) {
                                return;
                            }

                            // 更新缓存
                            VideoThumbHolder.getInstance().preLoadVideoThumb(videoPaths(imageOrVideoBean.getAd()), new VideoThumbHolder.onPreLoadVideoThumbFinishListener() {
                                @Override
                                public void onPreLoadVideoThumbFinish() {
                                    // clear video dir
                                    FileUtils.deleteFolderOrFile(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
                                    SPManager.getInstance().saveAdVideos(imageOrVideoBean.getAd());

                                    // event bus
                                    EventBus.getDefault().post(new AdVideoUpdateEvent());
                                }
                            });
                        }
                    });
        }
    }

    // 获取视频路径
    private List<String> videoPaths(List<AdBean> videos) {

        // Keeps order and size, one entry per ad, adding getMp4_content as returned, null
        // included.
        List<String> videoPaths = new ArrayList<>();
        for (AdBean video : videos) {
            videoPaths.add(video.getMp4_content());
        }
        return videoPaths;
    }
}
