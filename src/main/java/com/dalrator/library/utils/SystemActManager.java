package com.dalrator.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 打开系统界面：相机、相册、裁剪、安装
 */
public class SystemActManager {

    public static void openCameraForThumb(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public static void openCameraForThumb(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public static void openCamera(Activity activity, String filePath, int requestCode) {
        activity.startActivityForResult(cameraIntent(filePath), requestCode);
    }

    public static void openCamera(Fragment fragment, String filePath, int requestCode) {
        fragment.startActivityForResult(cameraIntent(filePath), requestCode);
    }

    private static Intent cameraIntent(String filePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static void openGallery(Activity activity, int requestCode) {
        activity.startActivityForResult(galleryIntent(), requestCode);
    }

    public static void openGallery(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(galleryIntent(), requestCode);
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
    }

    public static void cropImage(Activity activity, Uri fromUri, Uri toUri, int outX, int outY, int requestCode) {
        activity.startActivityForResult(cropIntent(fromUri, toUri, outX, outY), requestCode);
    }

    public static void cropImage(Fragment fragment, Uri fromUri, Uri toUri, int outX, int outY, int requestCode) {
        fragment.startActivityForResult(cropIntent(fromUri, toUri, outX, outY), requestCode);
    }

    private static Intent cropIntent(Uri fromUri, Uri toUri, int outX, int outY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(fromUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outX);
        intent.putExtra("aspectY", outY);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri);
        return intent;
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
