/*
 * Runs an auto-advancing ad image carousel in a custom ViewPager, with a page indicator and up to
 * three tag buttons for the ad on screen. Images come from SPManager at view creation, and later
 * lists posted on EventBus replace them. A java.util.Timer moves the pager forward one page every
 * five seconds; it stops on pause, on touch-down and while a tag's description is open, and
 * restarts on resume, touch-up and when the description closes. Tapping a tag hides the tags,
 * shows that tag's description with a 50-second countdown, and uploads a click record.
 */
package com.torronex.charge.fly.view.frg;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.R;
import com.torronex.charge.fly.view.adapter.AdPicAdapter;
import com.torronex.charge.fly.view.view.InJustViewPager;
import com.torronex.charge.fly.view.view.SimplePageIndicatorView;
import com.torronex.charge.fly.widget.ChangeSpeedScroller;
import com.dalrator.library.utils.DisplayUtils;
import com.dalrator.service.apis.bean.AdBean;
import com.dalrator.service.apis.bean.AdImageTagBean;
import com.dalrator.service.utils.InfoUploadUtils;
import com.dalrator.service.utils.SPManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告的轮播图
 */

public class AdPicFragment extends Fragment implements InJustViewPager.OnVpActionListener, View.OnClickListener {
    private FrameLayout flTags;
    private TextView tvTag1, tvTag2, tvTag3;
    private LinearLayout llDescribe;
    private TextView tvDescribe;
    private TextView tvTime;

    /**
     * Subscription for the description countdown; replaced on each startCountDown and disposed by
     * stopCountDown.
     */
    private Disposable disposable;

    /**
     * Milliseconds between automatic page changes, also used as the first delay when the carousel
     * restarts.
     */
    public static final long INTERVAL = 5000;
    /**
     * Stays null until the carousel first starts; stopCarousel cancels it but does not null it, so
     * updateImages treats only null as "never started".
     */
    private Timer timer;

    private InJustViewPager viewPager;
    private AdPicAdapter adPicAdapter;
    private SimplePageIndicatorView indicatorView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_pic, container, false);
        viewPager = rootView.findViewById(R.id.vp);
        // The pager reports touch down and up here so that manual swipes pause the automatic
        // scrolling.
        viewPager.setOnVpActionListener(this);

        // 设置切换的速度
        ChangeSpeedScroller.setUpWithViewPager(viewPager);

        indicatorView = rootView.findViewById(R.id.iv);
        indicatorView.setMarginRight(DisplayUtils.dp2px(20));

        // 设置点击的内容
        flTags = rootView.findViewById(R.id.flTags);
        tvTag1 = rootView.findViewById(R.id.tvTag01);
        tvTag2 = rootView.findViewById(R.id.tvTag02);
        tvTag3 = rootView.findViewById(R.id.tvTag03);

        tvTag1.setOnClickListener(this);
        tvTag2.setOnClickListener(this);
        tvTag3.setOnClickListener(this);

        // 设置描述的内容
        llDescribe = rootView.findViewById(R.id.llDescibe);
        tvTime = rootView.findViewById(R.id.tvTime);
        tvTime.setOnClickListener(this);
        tvDescribe = rootView.findViewById(R.id.tvDescibe);
        llDescribe.setVisibility(View.GONE);

        // Registration is undone in onDestroyView, so image lists posted while the view exists
        // reach updateAdImages.
        EventBus.getDefault().register(this);

        setAdapter();
        return rootView;
    }

    private void setAdapter() {
        // Starts from the image list already held by SPManager; it may be empty, in which case the
        // carousel stays idle until updateImages brings images.
        adPicAdapter = new AdPicAdapter(getActivity(), SPManager.getInstance().getAdImages());

        // 设置容量
        indicatorView.setMaxCount(adPicAdapter.getRealCount());

        viewPager.setAdapter(adPicAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adPicAdapter.getRealCount() == 0) {
                    return;
                }

                // Pager positions are folded onto the real image count, e.g. with 3 images page 7
                // lights dot 7 % 3 = 1.
                indicatorView.updatePosition(position % adPicAdapter.getRealCount());
                // 设置按钮的内容
                setTagContent(position);
            }
        });

        // The first page gets no onPageSelected call, so its tags are filled in here.
        if (adPicAdapter.getRealCount() != 0) {
            setTagContent(0);
        }
    }

    public void updateImages(List<AdBean> images) {
        adPicAdapter.updateImages(images);
        indicatorView.setMaxCount(images.size());
        // Covers the case where onResume found no images, so startCarousel returned without
        // creating a timer; now that images exist the tags and carousel are started here.
        if (timer == null && adPicAdapter.getRealCount() != 0) { // 开始时没有图片，轮播还没启动
            setTagContent(viewPager.getCurrentItem());
            startCarousel(INTERVAL);
        }
    }

    /**
     * Delivered on the main thread, so the adapter and views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAdImages(List<AdBean> adImages) {
        updateImages(adImages);
    }

    /**
     * Does nothing with no images, so no timer runs over an empty pager.
     */
    private void startCarousel(long initialDelay) {
        if (adPicAdapter.getRealCount() == 0) {
            return;
        }
        // A cancelled java.util.Timer cannot take new tasks, so the old one is cancelled to stop a
        // second timer running and a fresh Timer is made.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's own thread; the page change is posted to the UI
                // thread, and skipped when the fragment has no activity.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Always steps forward by one; the adapter is left to handle positions
                            // past the last image.
                            int currentItem = viewPager.getCurrentItem() + 1;
                            viewPager.setCurrentItem(currentItem);
                        }
                    });
                }
            }
        }, initialDelay, INTERVAL);
    }

    private void stopCarousel() {
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        stopCarousel();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCarousel(INTERVAL);
    }

    @Override
    public void onClick(int position) {

    }

    @Override
    public void onDown() {
        // Touch-down stops the timer so it does not turn the page under the finger.
        stopCarousel();
    }

    @Override
    public void onUp(long intervalUsed) {
        // Restarts with only the rest of the interval, e.g. 2000 ms already used gives a 3000 ms
        // delay, while 7000 ms used gives 0 and an immediate change.
        startCarousel(INTERVAL - intervalUsed > 0 ? INTERVAL - intervalUsed : 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The timer is already stopped by onPause, which runs before this; only the countdown is
        // left to stop here.
        stopCountDown();
    }

    @Override
    public void onClick(View v) {
        // The three tag views map to tag indexes 0 to 2; tapping the time text closes the
        // description early.
        switch (v.getId()) {
            case R.id.tvTag01:
                tagClick(0);
                break;
            case R.id.tvTag02:
                tagClick(1);
                break;
            case R.id.tvTag03:
                tagClick(2);
                break;
            case R.id.tvTime:
                onDescribeShouldHide();
                break;
        }
    }

    /**
     * Exceptions are caught and printed, so a bad item leaves the view as it was.
     */
    private void tagClick(int index) {
        try {
            if (adPicAdapter.getRealCount() == 0) {
                return;
            }
            // Returns when the current ad has no tags or fewer than index + 1, e.g. index 2 with
            // two tags.
            List<AdImageTagBean> allTags = adPicAdapter.getItem(viewPager.getCurrentItem()).getTag();
            if (allTags == null || index >= allTags.size()) {
                return;
            }

            // The carousel stays stopped while the description is open, so the page and its
            // description stay matched.
            stopCarousel();
            // 开始进行计时
            flTags.setVisibility(View.GONE);
            llDescribe.setVisibility(View.VISIBLE);
            AdImageTagBean adImageTagBean = adPicAdapter.getItem(viewPager.getCurrentItem()).getTag().get(index);

            tvDescribe.setText(adImageTagBean.getDescibe());
            tvTime.setText("(50s)");
            startCountDown();

            // The click record is uploaded only after the description has been shown.
            InfoUploadUtils.uploadClickCondition(BaseApp.getInstance().getDeviceInfo(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Single exit from description mode, used by the time text click and by the countdown reaching
     * zero; it restores the tags and restarts the carousel with a full interval.
     */
    private void onDescribeShouldHide() {
        stopCountDown();
        startCarousel(INTERVAL);
        flTags.setVisibility(View.VISIBLE);
        llDescribe.setVisibility(View.GONE);
    }

    /**
     * 开始进行倒计时
     */
    public void startCountDown() {
        // The interval emits 0, 1, 2, … once a second on an io thread, and the values are shown on
        // the main thread.
        disposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Turns the tick count into seconds left, e.g. tick 0 shows 50 and tick 50
                        // shows 0.
                        return 50L - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.i("sck220", "accept: " + aLong);
                        tvTime.setText("(" + aLong + "s)");
                        // At zero the description is closed, which also disposes this
                        // subscription.
                        if (aLong == 0L) {
                            onDescribeShouldHide();
                        }
                    }
                });
    }

    public void stopCountDown() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 在换区的时候，需要对按钮的内容进行更新
     *
     * @param position 当前的位置
     */
    private void setTagContent(int position) {
        // The pager position is passed to getItem unchanged; any exception, such as a bad
        // position, is printed and the tags keep their old state.
        try {
            if (adPicAdapter != null) {
                AdBean bean = adPicAdapter.getItem(position);
                List<AdImageTagBean> tag = bean.getTag();

                // A null tag list hides all three buttons, just like an empty one.
                if (tag != null) {
                    if (tag.size() == 0) {
                        tvTag1.setVisibility(View.GONE);
                        tvTag2.setVisibility(View.GONE);
                        tvTag3.setVisibility(View.GONE);
                    } else if (tag.size() == 1) {
                        tvTag1.setVisibility(View.VISIBLE);
                        tvTag2.setVisibility(View.GONE);
                        tvTag3.setVisibility(View.GONE);
                        tvTag1.setText(tag.get(0).getName());
                    } else if (tag.size() == 2) {
                        tvTag1.setVisibility(View.VISIBLE);
                        tvTag2.setVisibility(View.VISIBLE);
                        tvTag3.setVisibility(View.GONE);
                        tvTag1.setText(tag.get(0).getName());
                        tvTag2.setText(tag.get(1).getName());
                    } else if (tag.size() >= 3) {
                        tvTag1.setVisibility(View.VISIBLE);
                        tvTag2.setVisibility(View.VISIBLE);
                        tvTag3.setVisibility(View.VISIBLE);
                        tvTag1.setText(tag.get(0).getName());
                        tvTag2.setText(tag.get(1).getName());
                        tvTag3.setText(tag.get(2).getName());
                    }
                } else {
                    tvTag1.setVisibility(View.GONE);
                    tvTag2.setVisibility(View.GONE);
                    tvTag3.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
