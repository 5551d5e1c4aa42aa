/*
 * Unbound Android service that starts a download for the DownloadFileBean passed in its start
 * Intent and reacts to the result. onStartCommand persists the bean through SPManager, then hands
 * URL and path to DownloadFileManager with this service as listener. onSuccess clears the
 * persisted bean and acts by type code, and onDestroy cancels any active transfer.
 */
package com.dalrator.service.widget.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrator.library.utils.LogUtils;
import com.dalrator.library.utils.SystemActManager;
import com.dalrator.service.event.FileDownloadFinishEvent;
import com.dalrator.service.utils.SPManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;

/**
 * This is the service of download file.
 */

public class DownloadFileService extends Service implements DownloadProgressListener {

   public static String TAG = DownloadFileService.class.getSimpleName();
   public static String TO_DOWNLOAD_FILE = "to_download_file";
   public static String FILENAME_OF_APK_SAVED_LOCALLY = "temp.apk";
   public static String FILENAME_OF_DEVICE_SAVED_LOCALLY = "device";

   /**
    * Replaced on every start command; onSuccess reads whichever bean was set last to pick its
    * action.
    */
   private DownloadFileBean downloadFileBean;

   @Nullable
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      LogUtils.logI(TAG, "onCreate");
      super.onCreate();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         downloadFileBean = (DownloadFileBean) intent.getSerializableExtra(TO_DOWNLOAD_FILE);
         if (downloadFileBean != null) {
            LogUtils.logI(downloadFileBean.getFileMimeType());
         }
         // Both URL and save path must be non-empty; otherwise nothing is persisted or downloaded.
         if (downloadFileBean != null && !TextUtils.isEmpty(downloadFileBean.getFileUrl())
               && !TextUtils.isEmpty(downloadFileBean.getFileSavePath())) {
            // Saved before starting so the pending download stays recorded until onSuccess clears
            // it.
            SPManager.getInstance().saveDownloadingFile(downloadFileBean);
            DownloadFileManager.getInstance().downLoadFile(downloadFileBean.getFileUrl(), downloadFileBean.getFileSavePath(), this);
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      LogUtils.logI(TAG, "onDestroy");
      DownloadFileManager.getInstance().cancelDownloading();
   }

   @Override
   public void updateProgress(float progress, long readyCount, long max) {
      LogUtils.logI(TAG, progress + "　" + readyCount + "　" + max);
   }

   @Override
   public void onSuccess(String savedFilePath, long costTime) {
      SPManager.getInstance().saveDownloadingFile(null);
      // Type 0 installs the APK through SystemActManager, type 4 posts FileDownloadFinishEvent for
      // subscribers, and video, audio and image results need no further step here.
      switch (downloadFileBean.getFileMimeType()) {
         case DownloadFileBean.FILE_MIME_TYPE_APK:
            SystemActManager.installApk(this, new File(savedFilePath));
            break;
         case DownloadFileBean.FILE_MIME_TYPE_VIDEO:

            break;
         case DownloadFileBean.FILE_MIME_TYPE_AUDIO:

            break;
         case DownloadFileBean.FILE_MIME_TYPE_IMAGE:

            break;
         case DownloadFileBean.FILE_MIME_TYPE_FILE:
            EventBus.getDefault().post(new FileDownloadFinishEvent());
            break;
         default:
            break;
      }
   }

   @Override
   public void onFailed(Throwable throwable) {
      // A FileNotFoundException is logged with its own fixed message; every other failure logs
      // only its message, and nothing is retried.
      if (throwable instanceof FileNotFoundException) {
         LogUtils.logI(TAG, "已经下载完成了");
      } else {
         LogUtils.logI(TAG, "onFailed:" + throwable.getMessage());
      }
   }
}
