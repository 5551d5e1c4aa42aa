/*
 * Downloads one URL to a local file on an AsyncTask and reports progress, success or failure to a
 * DownloadProgressListener on the main thread. The singleton holds the listener, the open
 * connection and the start time as shared fields, so each downLoadFile call replaces them and
 * cancelDownloading acts on the most recent connection.
 */
package com.dalrator.service.widget.download;

import android.os.AsyncTask;

import com.dalrator.library.utils.DecimalUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载管理类
 */

public class DownloadFileManager {

   private static DownloadFileManager instance;
   private HttpURLConnection httpURLConnection;
   private long startTime;
   private DownloadProgressListener downloadProgressListener;

   private DownloadFileManager() {
   }

   public static DownloadFileManager getInstance() {
      if (instance == null) {
         synchronized (DownloadFileManager.class) {
            if (instance == null) {
               instance = new DownloadFileManager();
            }
         }
      }
      return instance;
   }

   /**
    * Runs DownloadTask with params [url, path]; the task callbacks read the shared listener field
    * when they fire rather than capturing it per task.
    */
   public void downLoadFile(String fileUrl, String outFile, DownloadProgressListener listener) {
      this.downloadProgressListener = listener;
      new DownloadTask().execute(fileUrl, outFile);
   }


   class DownloadTask extends AsyncTask<String, Long, Object> {

      @Override
      protected Object doInBackground(String... params) {
         try {
            startTime = System.currentTimeMillis();
            String fileUrl = params[0];
            String filePath = params[1];

            URL url = new URL(fileUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setUseCaches(false);

            File file = new File(filePath);
            // Any existing file is deleted first, so readyCount is 0 and the range header always
            // asks for "bytes=0-", the whole file.
            if (file.exists()) {
               file.delete();
            }
            long readyCount = file.length();
            httpURLConnection.setRequestProperty("range", "bytes=" + readyCount + "-");
            // getContentLength connects using the properties set so far; max is the total expected
            // byte count used as the progress denominator.
            long max = readyCount + httpURLConnection.getContentLength();
            try (InputStream inputStream = httpURLConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
               byte[] bytes = new byte[1024 * 100];
               int length;
               while ((length = inputStream.read(bytes)) != -1) {
                  fileOutputStream.write(bytes, 0, length);
                  readyCount += length;
                  publishProgress(readyCount, max);
               }
               fileOutputStream.flush();
            }
            return filePath;
         } catch (Exception exception) {
            // The exception is returned instead of thrown so onPostExecute can route it to
            // onFailed.
            return exception;
         }
      }

      @Override
      protected void onProgressUpdate(Long... values) {
         long readyCount = values[0];
         long max = values[1];
         // For example 51200 of 102400 bytes gives 0.5, which passes through
         // DecimalUtils.scale2Decimals and is parsed back to a float.
         downloadProgressListener.updateProgress(Float.parseFloat(DecimalUtils.scale2Decimals(readyCount * 1.0f / max)), readyCount, max);
      }

      @Override
      protected void onPostExecute(Object object) {
         if (object instanceof Throwable) {
            downloadProgressListener.onFailed((Throwable) object);
         } else if (object instanceof String) {
            downloadProgressListener.onSuccess((String) object, System.currentTimeMillis() - startTime);
         }
      }
   }

   public void cancelDownloading() {
      // Only the connection from the latest download can be closed, since each task overwrites the
      // shared field.
      if (httpURLConnection != null) {
         httpURLConnection.disconnect();
      }
   }
}
