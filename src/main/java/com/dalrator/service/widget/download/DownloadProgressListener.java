/*
 * Callbacks DownloadFileManager delivers on the main thread: progress, success with elapsed
 * milliseconds, failure.
 */
package com.dalrator.service.widget.download;

public interface DownloadProgressListener {

   void updateProgress(float progress, long readyCount, long max);

   void onSuccess(String savedFilePath, long costTime);

   void onFailed(Throwable throwable);
}
