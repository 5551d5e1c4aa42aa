/*
 * Starts camera, gallery and crop screens for an activity or fragment and turns their results into
 * a uri, a path or a bitmap delivered through a callback. Each open method launches a system
 * screen with its own request code. The host must forward its onActivityResult here, where the
 * code selects how the result is read. Full-size camera shots and crops share one cache file, so
 * each capture or crop overwrites the previous one. The crop flows take two round trips: the first
 * result starts a crop using the host and size stored by the open call, and the crop result then
 * returns the path.
 */
package com.dalrator.library.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.dalrator.library.utils.FileProvider7;
import com.dalrator.library.utils.FileUtils;
import com.dalrator.library.utils.ImageUtils;
import com.dalrator.library.utils.SystemActManager;

import java.io.File;

/**
 * 获取图片处理器
 */

public class GetPicHandler {

    //请求码
    public static final int REQUEST_CODE_OPEN_CAMERA_FOR_THUMB = 0x10;
    /**
     * The codes 0x10 to 0x16 are distinct, so onActivityResult can tell each flow apart and ignore
     * results for other requests.
     */
    public static final int REQUEST_CODE_OPEN_CAMERA = 0x11;
    public static final int REQUEST_CODE_OPEN_GALLERY_FOR_URI = 0x12;
    public static final int REQUEST_CODE_OPEN_GALLERY_FOR_PATH = 0x13;
    public static final int REQUEST_CODE_OPEN_CAMERA_AND_CROP = 0x14;
    public static final int REQUEST_CODE_OPEN_GALLERY_AND_CROP = 0x15;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x16;

    //回调
    private ResultCallBack callBack;

    /**
     * Fixed temp.jpg cache path, set once in the constructor and reused by every camera capture
     * and crop.
     */
    private String filePath;//存图片地址
    /**
     * Crop output size and the host to crop from; only the crop flows store them, for use when
     * their first result arrives.
     */
    private int outX;
    private int outY;
    private Activity activity;
    private Fragment fragment;

    public interface ResultCallBack
    {
        //成功返回
        void onSuccess(Uri uri,String path,Bitmap bitmap);
        //取消
        void onCancelled();
    }

    public GetPicHandler(ResultCallBack callBack)
    {
        this.callBack = callBack;
        this.filePath = FileUtils.getCachePath("temp.jpg");
    }

    public void openCameraFromThumb(Activity activity)
    {
        SystemActManager.openCameraForThumb(activity, REQUEST_CODE_OPEN_CAMERA_FOR_THUMB);
    }

    public void openCameraFromThumb(Fragment fragment)
    {
        SystemActManager.openCameraForThumb(fragment, REQUEST_CODE_OPEN_CAMERA_FOR_THUMB);
    }

    public void openCamera(Activity activity)
    {
        SystemActManager.openCamera(activity,filePath, REQUEST_CODE_OPEN_CAMERA);
    }

    public void openCamera(Fragment fragment)
    {
        SystemActManager.openCamera(fragment,filePath, REQUEST_CODE_OPEN_CAMERA);
    }

    public void openGalleryForUri(Activity activity)
    {
        SystemActManager.openGallery(activity, REQUEST_CODE_OPEN_GALLERY_FOR_URI);
    }

    public void openGalleryForUri(Fragment fragment)
    {
        SystemActManager.openGallery(fragment, REQUEST_CODE_OPEN_GALLERY_FOR_URI);
    }

    public void openGalleryForPath(Activity activity)
    {
        SystemActManager.openGallery(activity, REQUEST_CODE_OPEN_GALLERY_FOR_PATH);
    }

    public void openGalleryForPath(Fragment fragment)
    {
        SystemActManager.openGallery(fragment, REQUEST_CODE_OPEN_GALLERY_FOR_PATH);
    }

    public void openCameraAndCrop(Activity activity,int outX,int outY)
    {
        this.activity = activity;
        // The other host is cleared so the result handler does not pick up an older one; the
        // activity is checked first there.
        this.fragment = null;
        this.outX = outX;
        this.outY = outY;
        SystemActManager.openCamera(activity,filePath, REQUEST_CODE_OPEN_CAMERA_AND_CROP);
    }

    public void openCameraAndCrop(Fragment fragment,int outX,int outY)
    {
        this.fragment = fragment;
        this.activity = null;
        this.outX = outX;
        this.outY = outY;
        SystemActManager.openCamera(fragment,filePath, REQUEST_CODE_OPEN_CAMERA_AND_CROP);
    }

    public void openGalleryAndCrop(Activity activity,int outX,int outY)
    {
        this.activity = activity;
        this.outX = outX;
        this.outY = outY;
        SystemActManager.openGallery(activity, REQUEST_CODE_OPEN_GALLERY_AND_CROP);
    }

    public void openGalleryAndCrop(Fragment fragment,int outX,int outY)
    {
        this.fragment = fragment;
        this.activity = null;
        this.outX = outX;
        this.outY = outY;
        SystemActManager.openGallery(fragment, REQUEST_CODE_OPEN_GALLERY_AND_CROP);
    }

    public void cropImage(Activity activity, Uri fromUri,int outX,int outY)
    {
        // Crops fromUri into a file uri of the shared path, passing outX and outY as the output
        // size; the result comes back under REQUEST_CODE_CROP_IMAGE.
        SystemActManager.cropImage(activity,fromUri, Uri.fromFile(new File(filePath)),outX,outY,REQUEST_CODE_CROP_IMAGE);
    }

    public void cropImage(Fragment fragment, Uri fromUri,int outX,int outY)
    {
        SystemActManager.cropImage(fragment,fromUri, Uri.fromFile(new File(filePath)),outX,outY,REQUEST_CODE_CROP_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == Activity.RESULT_OK)//请求成功
        {
            switch (requestCode)
            {
                case REQUEST_CODE_OPEN_CAMERA_FOR_THUMB://打开相机获取缩略图
                    // The thumbnail comes back as a bitmap in the data extra; no file is written,
                    // so the uri and path are null.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    callBack.onSuccess(null,null,bitmap);
                    break;
                case REQUEST_CODE_OPEN_CAMERA://打开相机，返回路径
                    // Rotation runs before the path is reported, so callers get the file already
                    // turned upright.
                    rotateImageIfNecessary();
                    callBack.onSuccess(null,filePath,null);
                    break;
                case REQUEST_CODE_OPEN_GALLERY_FOR_URI://打开相册，返回uri
                    callBack.onSuccess(data.getData(),null,null);
                    break;
                case REQUEST_CODE_OPEN_GALLERY_FOR_PATH://打开相册，返回路径
                    Uri imageUri = data.getData();
                    String path = FileUtils.getImagePathFromUri(imageUri);
                    callBack.onSuccess(imageUri,path,null);
                    break;
                case REQUEST_CODE_OPEN_CAMERA_AND_CROP:
                    rotateImageIfNecessary();
                    if(activity != null)
                    {
                        // The source is a provider uri for the shared file and the crop output is
                        // a file uri for the same path, so the crop replaces the photo.
                        cropImage(activity,FileProvider7.getUriForFile(new File(filePath)),outX,outY);
                    }
                    else if(fragment != null)
                    {
                        cropImage(fragment,FileProvider7.getUriForFile(new File(filePath)),outX,outY);
                    }

                    break;
                case REQUEST_CODE_OPEN_GALLERY_AND_CROP:
                    if(activity != null)
                    {
                        cropImage(activity,data.getData(),outX,outY);
                    }
                    else if(fragment != null)
                    {
                        cropImage(fragment,data.getData(),outX,outY);
                    }
                    break;
                // This is the second step of both crop flows and of direct cropImage calls; the
                // cropped image is at the shared path.
                case REQUEST_CODE_CROP_IMAGE:
                    callBack.onSuccess(null,filePath,null);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Any non-OK result for one of this handler's codes counts as a cancel; other codes
            // are left to the host.
            if(requestCode == REQUEST_CODE_OPEN_CAMERA_FOR_THUMB
                    || requestCode == REQUEST_CODE_OPEN_CAMERA
                    || requestCode == REQUEST_CODE_OPEN_GALLERY_FOR_URI
                    || requestCode == REQUEST_CODE_OPEN_GALLERY_FOR_PATH
                    || requestCode == REQUEST_CODE_OPEN_CAMERA_AND_CROP
                    || requestCode == REQUEST_CODE_OPEN_GALLERY_AND_CROP
                    || requestCode == REQUEST_CODE_CROP_IMAGE)
            {
                callBack.onCancelled();
            }
        }
    }

    private void rotateImageIfNecessary() {
        // A degree of 0 means the file is already upright, so it is left untouched. Otherwise the
        // image is loaded, rotated by that degree and saved back over the same path.
        int degree = ImageUtils.getBitmapDegree(filePath);
        if (degree == 0) {
            return;
        }
        Bitmap bitmap = ImageUtils.getBitmap(filePath, 2076672);
        bitmap = ImageUtils.rotateBitmapByDegree(bitmap, degree);
        ImageUtils.saveBitmapToFile(filePath, bitmap);
    }
}
