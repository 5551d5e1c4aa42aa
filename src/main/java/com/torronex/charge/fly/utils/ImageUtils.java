/*
 * Loads a cached video thumbnail into an ImageView without showing a stale frame.
 */
package com.torronex.charge.fly.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torronex.charge.fly.widget.viewpager.VideoThumbHolder;

public class ImageUtils {

    /**
     * 显示视频的缩略图（由 VideoThumbHolder 取帧并缓存）
     */
    public static void showVideoThumbImage(final ImageView imageView, final String videoPath) {
        // The tag records the path asked for last. A callback that arrives after the view was
        // given another path fails the equals check below and is dropped.
        imageView.setTag(videoPath);
        VideoThumbHolder.getInstance().loadVideoThumb(videoPath, new VideoThumbHolder.OnGetVideoThumbSuccessListener() {
            @Override
            public void OnGetVideoThumbSuccess(String path, Bitmap videoThumb) {
                // A null thumbnail leaves whatever image the view already shows.
                if (videoThumb != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(videoThumb);
                }
            }
        });
    }
}
