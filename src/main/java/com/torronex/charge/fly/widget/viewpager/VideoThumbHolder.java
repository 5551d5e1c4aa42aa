/*
 * Process-wide singleton that caches first-frame thumbnails of videos, keyed by path, in an
 * LruCache capped at 10 MB of bitmap bytes. loadVideoThumb answers from the cache or starts a
 * VideoThumbGetter, which reads the frame on a worker thread, stores it and reports on the main
 * thread. preLoadVideoThumb shares a countdown with the getters: cached paths and finished fetches
 * each decrement it, and the finish listener fires once when it reaches zero. Only one preload
 * batch is tracked; a new call replaces the counter and the listener.
 */
package com.torronex.charge.fly.widget.viewpager;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class VideoThumbHolder {
    /**
     * volatile so that threads passing the unsynchronized null check in getInstance see a fully
     * constructed instance.
     */
    private static volatile VideoThumbHolder instance = null;
    private LruCache<String, Bitmap> lruCache;
    private int preLoadVideoSize;
    private onPreLoadVideoThumbFinishListener onPreLoadVideoThumbFinishListener;

    public static VideoThumbHolder getInstance() {
        if (instance == null) {
            synchronized (VideoThumbHolder.class) {
                if (instance == null) {
                    instance = new VideoThumbHolder();
                }
            }
        }
        return instance;
    }

    private VideoThumbHolder() {
        // 10 * 1024 * 1024 = 10 MB; since sizeOf returns bytes, the cap counts bitmap memory, not
        // entries.
        lruCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // must use getByteCount()
                return value.getByteCount();
            }
        };
    }

    private void saveVideoThumb(String videoPath, Bitmap videoThumb) {
        // Null frames are not stored, and an existing entry is kept. This runs on AsyncTask worker
        // threads; Android's LruCache synchronizes its own methods.
        if (videoThumb == null || getVideoThumb(videoPath) != null) {
            return;
        }
        lruCache.put(videoPath, videoThumb);
    }

    public Bitmap getVideoThumb(String videoPath) {
        return lruCache.get(videoPath);
    }

    /**
     * On a cache hit the listener runs at once on the caller's thread; on a miss it runs later on
     * the main thread and may get null if the frame could not be read. On a miss a null listener
     * makes the task count toward the preload batch.
     */
    public void loadVideoThumb(String videoPath, OnGetVideoThumbSuccessListener onGetVideoThumbSuccessListener) {
        if (getVideoThumb(videoPath) != null) {
            if (onGetVideoThumbSuccessListener != null) {
                onGetVideoThumbSuccessListener.OnGetVideoThumbSuccess(videoPath, getVideoThumb(videoPath));
            }
            return;
        }
        new VideoThumbGetter(videoPath, onGetVideoThumbSuccessListener).execute();
    }

    /**
     * The listener is stored before the empty check so a null or empty list fires it at once,
     * provided the counter is zero.
     */
    public void preLoadVideoThumb(List<String> videoPaths, onPreLoadVideoThumbFinishListener onPreLoadVideoThumbFinishListener) {
        this.onPreLoadVideoThumbFinishListener = onPreLoadVideoThumbFinishListener;
        if (videoPaths == null || videoPaths.size() == 0) {
            verifyPreLoadResult();
            return;
        }
        // Each entry counts, duplicates included. With 3 paths and 1 cached, the counter is 2
        // after the loop and the second finished fetch brings it to 0 and fires the listener;
        // failed fetches count too.
        preLoadVideoSize = videoPaths.size();
        for (String videoPath : videoPaths) {
            if (getVideoThumb(videoPath) == null) {
                new VideoThumbGetter(videoPath, null).execute();
            } else {
                onPreLoadOneSuccess();

            }
        }
    }


    private void onPreLoadOneSuccess() {
        // The guard keeps the counter from going below zero.
        if (preLoadVideoSize > 0) {
            preLoadVideoSize--;
            verifyPreLoadResult();
        }
    }

    private void verifyPreLoadResult() {
        if (preLoadVideoSize == 0 && onPreLoadVideoThumbFinishListener != null) {
            onPreLoadVideoThumbFinishListener.onPreLoadVideoThumbFinish();
            // Cleared after firing so each listener fires at most once.
            onPreLoadVideoThumbFinishListener = null;
        }
    }

    private Bitmap getThumbnailOfNetVideo(String videoPath, long timeMs) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath, new HashMap<String, String>());
            // getFrameAtTime takes microseconds, hence timeMs * 1000. Exceptions from reading the
            // source leave bitmap null.
            bitmap = media.getFrameAtTime(timeMs * 1000);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // release sits in its own try, after the first one has caught runtime failures, so the
        // retriever is released even when reading failed.
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so listeners
     * are always called on the main thread.
     */
    class VideoThumbGetter extends AsyncTask<Void, Void, Bitmap> {
        private String path;
        // 单个加载的回调；为 null 时是预加载
        private OnGetVideoThumbSuccessListener onGetVideoThumbSuccessListener;

        public VideoThumbGetter(String path, OnGetVideoThumbSuccessListener onGetVideoThumbSuccessListener) {
            this.path = path;
            this.onGetVideoThumbSuccessListener = onGetVideoThumbSuccessListener;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap thumb = getThumbnailOfNetVideo(path, 0);
            saveVideoThumb(path, thumb);
            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap thumb) {
            Log.i("sck220", "onPostExecute: " + (thumb == null ? 0 : thumb.getByteCount() / 1024));
            if (onGetVideoThumbSuccessListener != null) {
                onGetVideoThumbSuccessListener.OnGetVideoThumbSuccess(path, thumb);
            } else {
                onPreLoadOneSuccess();
            }
        }
    }

    public interface OnGetVideoThumbSuccessListener {
        void OnGetVideoThumbSuccess(String videoPath, Bitmap videoThumb);
    }

    public interface onPreLoadVideoThumbFinishListener {
        void onPreLoadVideoThumbFinish();
    }
}
