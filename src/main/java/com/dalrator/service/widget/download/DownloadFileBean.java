/*
 * Describes one file to download: version, source URL, target path and a type code. It is
 * Serializable so DownloadFileService can receive it as an Intent extra, and SPManager stores it
 * as JSON.
 */
package com.dalrator.service.widget.download;

import android.os.Parcel;

import java.io.Serializable;

public class DownloadFileBean implements Serializable {

   private String fileVersion;
   private String fileUrl;
   private String fileSavePath;
   private int fileMimeType;
   /**
    * Type codes run 0 to 4 in declaration order; DownloadFileService switches on them after a
    * successful download.
    */
   public static final int FILE_MIME_TYPE_APK = 0;
   public static final int FILE_MIME_TYPE_VIDEO = FILE_MIME_TYPE_APK + 1;
   public static final int FILE_MIME_TYPE_AUDIO = FILE_MIME_TYPE_VIDEO + 1;
   public static final int FILE_MIME_TYPE_IMAGE = FILE_MIME_TYPE_AUDIO + 1;
   public static final int FILE_MIME_TYPE_FILE = FILE_MIME_TYPE_IMAGE + 1;


   public DownloadFileBean() {
   }

   /**
    * Reads exactly three strings, in the order version, URL, save path, so whatever writes the
    * Parcel must use that same order.
    */
   public DownloadFileBean(Parcel source) {
      fileVersion = source.readString();
      fileUrl = source.readString();
      fileSavePath = source.readString();
   }

   public String getFileVersion() {
      return fileVersion;
   }

   public void setFileVersion(String fileVersion) {
      this.fileVersion = fileVersion;
   }

   public String getFileUrl() {
      return fileUrl;
   }

   public void setFileUrl(String fileUrl) {
      this.fileUrl = fileUrl;
   }

   public String getFileSavePath() {
      return fileSavePath;
   }

   public void setFileSavePath(String fileSavePath) {
      this.fileSavePath = fileSavePath;
   }

   public int getFileMimeType() {
      return fileMimeType;
   }

   public void setFileMimeType(int fileMimeType) {
      this.fileMimeType = fileMimeType;
   }

}
