/*
 * Backs a looping ad-image ViewPager. getCount reports Integer.MAX_VALUE pages, and each page maps
 * back to an image by position modulo the real count. Each page is an ImageView whose bitmap comes
 * from an 8 MB LRU memory cache or is downloaded on an IO thread with RxJava 2 and cached. Calling
 * updateImages replaces the list and makes every page rebuild.
 */
package com.torronex.charge.fly.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrator.service.apis.bean.AdBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 广告图片的无限轮播：页数远大于图片数，第 position 页显示第 position % 图片数 张
 */
public class AdPicAdapter extends PagerAdapter {

    private final Context context;
    private List<AdBean> images;
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count. For example, one
     * 1920×1080 ARGB_8888 bitmap is 8 294 400 bytes and just fits in the 8 388 608-byte limit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public AdPicAdapter(Context context, List<AdBean> images) {
        this.context = context;
        this.images = images == null ? new ArrayList<AdBean>() : images;
    }

    public int getRealCount() {
        return images.size();
    }

    @Override
    public int getCount() {
        // An empty list reports zero pages, so getItem is never asked to take a modulo by zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public AdBean getItem(int position) {
        // For example, with 3 images page 7 shows image 7 % 3 = 1.
        return images.get(position % getRealCount());
    }

    public void updateImages(List<AdBean> images) {
        this.images = images == null ? new ArrayList<AdBean>() : images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes the pager destroy and re-create all visible pages
        // after updateImages, so old images are not kept.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final String url = getItem(position).getImage_content();
        // Tagging with the URL lets the download callback check that the view still wants this
        // image.
        imageView.setTag(url);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A null URL gives an empty page and starts no download.
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else if (url != null) {
            Observable.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    InputStream in = new URL(url).openStream();
                    try {
                        // If decoding yields null, RxJava 2's fromCallable signals an error
                        // instead, so the error consumer receives it and nothing is cached.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed even when decoding throws.
                        in.close();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            cache.put(url, bitmap);
                            // The bitmap is cached in any case but is shown only if the view still
                            // carries the same URL.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
