/*
 * Plays a list of ad videos, read from SPManager, on a SurfaceView through PLMediaPlayer, with a
 * VerticalGalley of thumbnails for picking another video. onCreateView builds the galley adapter
 * and picks currentAdVideo, and surfaceCreated then builds the player for that bean. When a video
 * completes, findNextVideoToPlay advances the selection and rePlay releases the player and builds
 * a new one. The host reports its area size through onVideoAreaSizeChanged, which fits the surface
 * to the video, and hears of fullscreen toggles through OnFSIBClickListener. An AdVideoUpdateEvent
 * rebuilds the list but keeps the playing video.
 */
package com.torronex.charge.fly.view.frg;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.R;
import com.torronex.charge.fly.utils.ImageUtils;
import com.torronex.charge.fly.view.view.AudioControlView;
import com.torronex.charge.fly.widget.viewpager.VerticalGalley;
import com.torronex.charge.fly.widget.viewpager.ViewPagerAdapter;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;
import com.dalrator.library.utils.AppUtils;
import com.dalrator.library.utils.DisplayUtils;
import com.dalrator.library.utils.LogUtils;
import com.dalrator.service.apis.bean.AdBean;
import com.dalrator.service.utils.InfoUploadUtils;
import com.dalrator.service.utils.SPManager;
import com.dalrator.usb.AdVideoUpdateEvent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdVideoFragment extends Fragment implements View.OnClickListener, AudioControlView.OnSurfaceClickListener, VerticalGalley.OnItemClickListener {
    /**
     * Starts false and is flipped only in onSwitchedBetweenFullScreenAndNotFullScreen; it drives
     * the back button, version label, fullscreen button and thumbnail strip, and survives view
     * recreation because it lives on the fragment.
     */
    private boolean isFullscreen;

    private FrameLayout flRoot;
    private ImageButton ibBack;
    private ImageButton ibFS;
    private VerticalGalley verticalGalley;
    private AudioControlView audioControlView;
    private SurfaceView surfaceView;
    private ImageView ivCover;
    private ContentLoadingProgressBar pbLoading;
    private LinearLayout llVideos;
    private TextView tvVersion;

    /**
     * Size of the area the host gives for video; both stay 0 until onVideoAreaSizeChanged runs,
     * and changeTheSizeOfSurfaceView does nothing while either is 0.
     */
    private int totalWidth;
    private int totalHeight;

    /**
     * Set from the player's size callback, then overwritten by changeTheSizeOfSurfaceView with the
     * scaled size it lays out.
     */
    private int videoWidth, videoHeight;

    /**
     * Bean being played; it is matched against adapter items with equals, so it keeps its place
     * across list reloads.
     */
    private AdBean currentAdVideo;

    /**
     * Null until the first surfaceCreated, replaced on every rePlay and nulled in onDestroyView,
     * which is what the null checks elsewhere rely on.
     */
    private PLMediaPlayer mediaPlayer;

    private VideoAdapter videoAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        flRoot = (FrameLayout) inflater.inflate(R.layout.fragment_ad_video_1, container, false);

        ibFS = flRoot.findViewById(R.id.ibFullscreen);
        ibFS.setImageResource(isFullscreen ? R.drawable.ic_out_fullscreen : R.drawable.ic_to_fullscreen);
        ibFS.setVisibility(View.GONE);
        ibFS.setOnClickListener(this);

        ibBack = flRoot.findViewById(R.id.ibBack);
        ibBack.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        ibBack.setOnClickListener(this);

        pbLoading = flRoot.findViewById(R.id.pbLoading);

        audioControlView = flRoot.findViewById(R.id.acv);
        audioControlView.setOnSurfaceClickListener(this);

        ivCover = flRoot.findViewById(R.id.ivCover);
        ivCover.setVisibility(View.GONE);

        verticalGalley = flRoot.findViewById(R.id.vp);
        verticalGalley.setOnItemClickListener(this);

        llVideos = flRoot.findViewById(R.id.llVideos);
        flRoot.findViewById(R.id.ibUp).setOnClickListener(this);
        flRoot.findViewById(R.id.ibDown).setOnClickListener(this);

        tvVersion = flRoot.findViewById(R.id.tvVersion);
        tvVersion.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        tvVersion.setText("v " + AppUtils.getVersionName(getActivity()));

        // Runs before the surface callback is added, so currentAdVideo is already set when
        // surfaceCreated calls initMediaPlayer.
        updateVideosView();

        surfaceView = flRoot.findViewById(R.id.sv);
        surfaceView.getHolder().addCallback(callback);

        // Paired with the unregister in onDestroyView, so the subscription follows the view's
        // lifetime, not the fragment's.
        EventBus.getDefault().register(this);

        return flRoot;
    }

    /**
     * The true flag keeps the playing video selected instead of advancing.
     */
    private void updateVideosView() {
        setViewAsVideoCount();
        findNextVideoToPlay(true);
    }

    // 以视频数量来设置VerticalGalley的adapter
    private void setViewAsVideoCount() {
        // One video gets no strip and no loop. Two videos are reversed and start at position 1.
        // Three or more loop and start at 0.
        List<AdBean> videos = SPManager.getInstance().getAdVideos();
        if (videos.size() == 1) {
            llVideos.setVisibility(View.GONE);
            setVideosAdapter(videos, false, 0);
        } else if (videos.size() == 2) {
            llVideos.setVisibility(View.VISIBLE);
            // For [A, B] the adapter gets [B, A] and starts at position 1, which shows A first.
            Collections.reverse(videos); // 翻转list
            setVideosAdapter(videos, false, 1);
        } else {
            llVideos.setVisibility(View.VISIBLE);
            setVideosAdapter(videos, true, 0);
        }
    }

    private void setVideosAdapter(List<AdBean> videos, boolean fakeLoop, int firstPosition) {
        // The adapter is kept in videoAdapter because later index lookups and counts go through
        // it.
        verticalGalley.setAdapter(videoAdapter = new VideoAdapter(getActivity(), videos, fakeLoop), firstPosition);
    }

    // 查找VerticalGalley中(当前视频/下一个)对应的视频bean
    private void findNextVideoToPlay(boolean isSetAdapter) {
        // On first use the list must hold at least one video. The galley is not moved here because
        // the adapter was just set at its first position.
        if (currentAdVideo == null) {
            currentAdVideo = SPManager.getInstance().getAdVideos().get(0);
        } else {
            // A reload (isSetAdapter true) keeps the playing video's index, and a completion moves
            // one on with wraparound: with a count of 3, index 2 becomes 3 and then 0. A bean no
            // longer in the list falls back to index 0.
            int index = videoAdapter.indexOf(currentAdVideo);
            if (index < 0) {
                index = 0;
            } else if (!isSetAdapter) {
                index++;
                if (index >= videoAdapter.getCount()) {
                    index = 0;
                }
            }
            currentAdVideo = videoAdapter.getItem(index);
            verticalGalley.setCurrentItem(index);
        }
    }

    private void initMediaPlayer() {
        AVOptions options = new AVOptions();
        // Points the player's cache at the app's external movies directory, the same directory
        // checkCache scans.
        options.setString("cache-dir", getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath());
        options.setInteger("mediacodec", 2);
        options.setInteger("log-level", 4);
        options.setInteger("prefer-format", 2);
        // 10 * 1000 gives 10000.
        options.setInteger("timeout", 10 * 1000);

        mediaPlayer = new PLMediaPlayer(getActivity(), options);

        // Needs a live surface; this method is reached from surfaceCreated or from rePlay while
        // the view still exists.
        mediaPlayer.setDisplay(surfaceView.getHolder());

        String videoPath = currentAdVideo.getMp4_content();

        // A failed setDataSource is only printed, and prepareAsync still runs on this player.
        try {
            mediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                // Playback begins as soon as preparation finishes, with no wait for onResume.
                start();
            }
        });

        mediaPlayer.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                LogUtils.logI("onError:" + errorCode);
                return false;
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // Resizes right away so the surface and cover match the new aspect ratio.
                changeTheSizeOfSurfaceView();
            }
        });

        mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // A video ending in fullscreen leaves fullscreen through the same path as pressing
                // back, before moving on.
                if (isFullscreen) {
                    onClick(ibBack);
                }

                findNextVideoToPlay(false);
                rePlay();
            }
        });

        mediaPlayer.setOnInfoListener(mOnInfoListener);

        mediaPlayer.prepareAsync();
    }

    private void rePlay() {
        // Runs 300 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == null) { // 视图已销毁，或画面还没创建（创建时会播放 currentAdVideo）
                    return;
                }
                // The old player is stopped, reset and released, and a new one is built for
                // currentAdVideo instead of reusing it.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

                initMediaPlayer();

                // Refreshes the galley so the play overlays follow the new currentAdVideo.
                verticalGalley.updateViewsWhenPlayingVideoChanged(currentAdVideo);
            }
        }, 300);
    }

    @Override
    public void onItemClick(ViewPager viewPager, int position) {
        // Moves the galley one step toward the tapped page, whatever the distance.
        if (position < viewPager.getCurrentItem()) {
            verticalGalley.back();
        } else if (position > viewPager.getCurrentItem()) {
            verticalGalley.goForward();
        }

        AdBean clickVideo = videoAdapter.getItem(position);
        // Tapping the video already playing neither restarts it nor reports a click.
        if (!clickVideo.equals(currentAdVideo)) {
            currentAdVideo = clickVideo;
            rePlay();

            InfoUploadUtils.uploadClickCondition(BaseApp.getInstance().getDeviceInfo(), 2);
        }
    }

    /**
     * Returns the file in the movies directory whose name, without extension, occurs in the path
     * with '/' turned into '-'. For "a/b/c.mp4", which becomes "a-b-c.mp4", a file "b-c.mp4" gives
     * "b-c" and matches. Returns null when nothing matches or the directory cannot be listed.
     */
    private File checkCache(String videoNetPath) {
        File movieDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File[] files = movieDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if (videoNetPath.replace("/", "-").contains(file.getName().substring(0, file.getName().lastIndexOf(".")))) {
                    return file;
                }
            }
        }

        return null;
    }

    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                    LogUtils.logI("第一帧视频渲染成功");

                    // Both the cover thumbnail and the spinner hide once the first frame is drawn.
                    ivCover.setVisibility(View.GONE);
                    pbLoading.hide();
                    break;
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                    LogUtils.logI("开始缓存");

                    pbLoading.show();
                    break;
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
                    // While the cover is still shown, the spinner stays up through buffering until
                    // the first frame arrives.
                    if (ivCover.getVisibility() != View.VISIBLE) {
                        LogUtils.logI("结束缓存");

                        pbLoading.hide();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 让SurfaceView的大小与视频文件的aspect ratio一致
    private void changeTheSizeOfSurfaceView() {
        // Scales the video by the larger of the two ratios so it fits inside the area and keeps
        // its aspect. For a 1920x1080 video in a 1000x800 area, ratioW is 1.92 and ratioH 1.35, so
        // the surface becomes 1000x563 (ceil of 562.5), centred.
        if (videoWidth != 0 && videoHeight != 0 && totalWidth != 0 && totalHeight != 0) {
            float ratioW = videoWidth / (float) totalWidth;
            float ratioH = videoHeight / (float) totalHeight;
            float ratio = Math.max(ratioW, ratioH);

            videoWidth = (int) Math.ceil(videoWidth / ratio);
            videoHeight = (int) Math.ceil(videoHeight / ratio);

            // 设置surfaceView的布局参数
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(videoWidth, videoHeight);
            layout.gravity = Gravity.CENTER;

            surfaceView.setLayoutParams(layout);

            // The cover takes the same size as the surface so the thumbnail sits exactly where the
            // video will appear.
            ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
            lp.width = videoWidth;
            lp.height = videoHeight;
            ivCover.setLayoutParams(lp);

            // The thumbnail is shown only while the player is still preparing, and the first-frame
            // callback hides it.
            if (mediaPlayer != null && mediaPlayer.getPlayerState() == PlayerState.PREPARING) {
                ivCover.setVisibility(View.VISIBLE);
                ImageUtils.showVideoThumbImage(ivCover, currentAdVideo.getMp4_content());
            }
        }
    }

    public void onVideoAreaSizeChanged(final int totalWidth, final int totalHeight) {
        // Posted to the calling thread's looper, so the sizes are stored and applied after the
        // current work on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AdVideoFragment.this.totalWidth = totalWidth;
                AdVideoFragment.this.totalHeight = totalHeight;

                changeTheSizeOfSurfaceView();

                if (!isFullscreen && verticalGalley.getVisibility() == View.VISIBLE) {
                    ViewGroup.LayoutParams layoutParams = verticalGalley.getLayoutParams();
                    // The galley width is 22% of the area and its height is width * 1.6875 - 10.
                    // An area 1000 wide gives 220 by 361.
                    layoutParams.width = (int) (totalWidth * 0.22f);
                    layoutParams.height = (int) ((layoutParams.width * 1.6875f) - 10);
                    verticalGalley.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and fullscreen both toggle, but only when a host listener is set; without one the
        // state stays as it is.
        switch (v.getId()) {
            case R.id.ibBack:
            case R.id.ibFullscreen:
                if (onFSIBClickListener != null) {
                    onSwitchedBetweenFullScreenAndNotFullScreen();
                    onFSIBClickListener.onFSIBClick(isFullscreen);
                }
                break;
            // ibDown moves the galley back and ibUp moves it forward.
            case R.id.ibDown:
                verticalGalley.back();
                break;
            case R.id.ibUp:
                verticalGalley.goForward();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(MotionEvent event) {
        // Taps on the surface toggle fullscreen only when not fullscreen and only left of the
        // thumbnail strip, measured as the control view's width minus the strip's width.
        if (!isFullscreen && event.getX() < (audioControlView.getWidth() - llVideos.getWidth())) {
            onClick(ibFS);
            InfoUploadUtils.uploadClickCondition(BaseApp.getInstance().getDeviceInfo(), 2);
        }
    }

    /**
     * Flips the mode and then re-applies every view that depends on it, so the views always follow
     * isFullscreen.
     */
    public void onSwitchedBetweenFullScreenAndNotFullScreen() {
        isFullscreen = !isFullscreen;
        ibBack.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        ibFS.setImageResource(isFullscreen ? R.drawable.ic_out_fullscreen : R.drawable.ic_to_fullscreen);
        tvVersion.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        ibFS.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        // The strip appears only outside fullscreen and only when the adapter holds more than one
        // page.
        llVideos.setVisibility(!isFullscreen && videoAdapter.getCount() != 1 ? View.VISIBLE : View.GONE);

        audioControlView.onSwitchedBetweenFullScreenAndNotFullScreen(isFullscreen);

        if (isFullscreen) {
            // Fullscreen adds a 5 dp inset on every side of the root.
            flRoot.setPadding(DisplayUtils.dp2px(5), DisplayUtils.dp2px(5), DisplayUtils.dp2px(5), DisplayUtils.dp2px(5));
        } else {
            flRoot.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing before the player exists; a fresh player is started by onPrepared instead.
        start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    private void start() {
        // Skips the call while already playing, which makes the onResume and onPrepared calls
        // harmless when both happen.
        if (mediaPlayer != null && mediaPlayer.getPlayerState() != PlayerState.PLAYING) {
            LogUtils.logI("start");
            mediaPlayer.start();
        }
    }

    private void pause() {
        if (mediaPlayer != null && mediaPlayer.getPlayerState() != PlayerState.PAUSED) {
            LogUtils.logI("pause");
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        // Nulling the player makes a pending rePlay return without building a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Delivered on the main thread because the handler rebuilds views; the reload keeps the
     * current video rather than skipping to the next.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAdVideos(AdVideoUpdateEvent event) {
        updateVideosView();
    }

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A recreated surface is reattached to the existing player; only the first surface
            // creates one.
            if (mediaPlayer != null) {
                LogUtils.logI("surfaceCreated 1");
                mediaPlayer.setDisplay(holder);
            } else {
                LogUtils.logI("surfaceCreated 2");
                initMediaPlayer();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.logI("surfaceDestroyed");
            if (mediaPlayer != null) {
                // Detaches the surface but keeps the player, so surfaceCreated can reattach it
                // later.
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Receives the new isFullscreen value after each toggle.
     */
    private OnFSIBClickListener onFSIBClickListener;

    public void setOnFSIBClickListener(OnFSIBClickListener onFSIBClickListener) {
        this.onFSIBClickListener = onFSIBClickListener;
    }

    public interface OnFSIBClickListener {
        void onFSIBClick(boolean isFullscreen);
    }

    /**
     * Builds thumbnail pages from each bean's mp4 address. The play overlay is hidden on the page
     * of the video being played, decided when the page is built.
     */
    private class VideoAdapter extends ViewPagerAdapter<AdBean> {
        public VideoAdapter(Context context, List<AdBean> data) {
            super(context, data);
        }

        public VideoAdapter(Context context, List<AdBean> data, boolean fakeLoop) {
            super(context, data, fakeLoop);
        }

        @Override
        public View getView(AdBean entity) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_video, null);

            ImageView imageView = contentView.findViewById(R.id.ivVideo);
            ImageUtils.showVideoThumbImage(imageView, entity.getMp4_content());

            ImageView ivPlay = contentView.findViewById(R.id.ivPlay);
            ivPlay.setVisibility(entity.equals(currentAdVideo) ? View.GONE : View.VISIBLE);

            return contentView;
        }
    }
}
