package com.dalrator.library.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dalrator.library.BaseApplication;

import java.io.File;

/**
 * Android 7.0 起文件要经 FileProvider 才能交给别的应用
 */
public class FileProvider7 {

    public static Uri getUriForFile(File file) {
        Context context = BaseApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
