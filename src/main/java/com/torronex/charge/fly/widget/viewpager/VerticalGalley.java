/*
 * A LinearLayout hosting a VerticalViewPager whose visible page fills the middle third of its
 * height, with neighbouring pages shown above and below. It takes every touch itself, records
 * where and when each press began to detect taps, and forwards every event to the pager. Page
 * changes go through setCurrentItem, which clamps the index and, for fake-loop adapters, moves end
 * positions back to an equivalent index near the middle of the virtual range. Pages are identified
 * by the adapter position stored as each child's tag. The adapter must be a ViewPagerAdapter and
 * must be set before any page change.
 */
package com.torronex.charge.fly.widget.viewpager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torronex.charge.fly.R;
import com.dalrator.service.apis.bean.AdBean;

import java.lang.reflect.Field;

public class VerticalGalley extends LinearLayout {
    private ViewPager viewPager;
    private float downY;
    private float mTouchSlop;
    private long downTime;
    private long clickTimeInterval;
    private OnItemClickListener onItemClickListener;

    public VerticalGalley(Context context) {
        super(context);
        init();

    }

    public VerticalGalley(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalGalley(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addViewPager();
        setClipChildren(false);
        // Paging touch slop in pixels; a release that moved less than this vertically can count as
        // a tap.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        // Tap time limit in milliseconds; onTouchEvent compares it against nanoTime differences by
        // multiplying by 1e6.
        clickTimeInterval = 300;
    }

    private void addViewPager() {
        viewPager = new VerticalViewPager(getContext());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Keeps up to five pages attached on each side of the current one, so the neighbours drawn
        // in the margins stay laid out.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setClipChildren(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });
    }

    /**
     * setCurrentItem casts the adapter to ViewPagerAdapter, so the adapter passed here must be
     * one; the first page is reached with a smooth scroll.
     */
    public void setAdapter(PagerAdapter adapter, int firstPosition) {
        viewPager.setAdapter(adapter);
        setCurrentItem(firstPosition);
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /**
     * Clamps to 0..count-1, then remaps the two ends in fake-loop mode. With 4 real items (count
     * 4000), position 0 becomes 2000 and position 3999 becomes 2003, so scrolling can continue
     * both ways.
     */
    public void setCurrentItem(int position, boolean smoothScroll) {
        final ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        if (position < 0) {
            position = 0;
        } else if (position >= adapter.getCount()) {
            position = adapter.getCount() - 1;
        }

        if (adapter.isFakeLoop()) {
            if (position == 0) {
                position = findCenterPositionAsRealPosition(0);
            } else if (position == adapter.getCount() - 1) {
                position = findCenterPositionAsRealPosition(adapter.getRealCount() - 1);
            }
        }
        viewPager.setCurrentItem(position, smoothScroll);
    }

    /**
     * Scans one real cycle starting at count/2 for the first index whose remainder equals the real
     * position; if none matches, such as when position is not below the real count, the input
     * comes back unchanged.
     */
    private int findCenterPositionAsRealPosition(int position) {
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        for (int i = adapter.getCount() / 2; i < adapter.getRealCount() + adapter.getCount() / 2; i++) {
            if (i % adapter.getRealCount() == position) {
                return i;
            }
        }
        return position;
    }

    /**
     * Hides the play icon on the page showing the playing video and shows it on the others.
     */
    public void updateViewsWhenPlayingVideoChanged(AdBean playingVideo) {
        // Only attached children are checked. Each tag is the adapter position set in
        // instantiateItem, and getItem maps fake-loop positions back to real items by modulo.
        int count = viewPager.getChildCount();
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            View playView = childView.findViewById(R.id.ivPlay);
            int position = (int) childView.getTag();
            if (adapter.getItem(position).equals(playingVideo)) {
                playView.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Goes through setCurrentItem, so clamping and loop remapping apply; with 4 real items at
     * 3999, the next index clamps to 3999 and is remapped to 2003.
     */
    public void goForward() {
        setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void back() {
        setCurrentItem(viewPager.getCurrentItem() - 1);
    }


    /**
     * Returning true sends every gesture, even one starting on a page, to onTouchEvent; pages
     * never get touches themselves, so taps are found by hit-testing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downTime = System.nanoTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move past the right or bottom edge is rewritten as an up event, so the pager
                // receives a release and ends the drag.
                boolean isOutSide = ev.getX() > getWidth() || ev.getY() > getHeight();
                if (isOutSide) {
                    // change to up action
                    ev.setAction(MotionEvent.ACTION_UP);
                }
                break;
            case MotionEvent.ACTION_UP:
                float dY = ev.getY() - downY;
                long dTime = System.nanoTime() - downTime;
                // A tap is a release within 300 ms (300 * 1e6 ns) of the press, with vertical
                // travel under the touch slop.
                if (dTime <= clickTimeInterval * 1e6 && Math.abs(dY) < mTouchSlop) {
                    // click trigger
                    View childView = findChildViewClickedInViewPager(ev);
                    if (onItemClickListener != null && childView != null) {
                        // The tag is the adapter position, which in fake-loop mode can exceed the
                        // real item count.
                        int position = (int) childView.getTag();
                        onItemClickListener.onItemClick(viewPager, position);
                    }
                }
            default:
                break;
        }
        // Every event, including one rewritten above, is passed on to the pager, and the pager's
        // result is returned.
        return viewPager.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // relayout child views;
            layoutViewPager();
        }
    }


    private void layoutViewPager() {
        int height = getHeight();
        // Splits the height minus two page margins into thirds; each outer margin gets one third
        // plus a page margin. With height 900 and margin 30: third 280, margins 310 each, pager
        // 280 tall.
        float dHeight = (height - 2 * viewPager.getPageMargin()) / 3.0f;
        MarginLayoutParams layoutParams = (MarginLayoutParams) viewPager.getLayoutParams();
        layoutParams.topMargin = layoutParams.bottomMargin = (int) (viewPager.getPageMargin() + dHeight);
        viewPager.setLayoutParams(layoutParams);
    }


    private int findFinalTargetPosition(int targetIndex) {
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        int resultIndex = 0;
        if (adapter.isFakeLoop()) {
            try {
                Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
                mFirstLayout.setAccessible(true);
                mFirstLayout.set(viewPager, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int count = adapter.getCount();
            for (int i = count / 2; i < count / 2 + adapter.getRealCount(); i++) {
                if (i % adapter.getRealCount() == targetIndex) {
                    resultIndex = i;
                }
            }
        } else {
            resultIndex = targetIndex;
        }
        return resultIndex;
    }

    /**
     * Checks raw screen coordinates against a box that starts at each child's on-screen location
     * and extends by its width and height times its scale. Bounds are strict, the first match in
     * child order wins, and null means no page was hit.
     */
    private View findChildViewClickedInViewPager(MotionEvent event) {

        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View childView = viewPager.getChildAt(i);
            int[] locations = new int[2];
            childView.getLocationOnScreen(locations);
            int minX = locations[0];
            int maxX = (int) (locations[0] + childView.getWidth() * childView.getScaleX());
            int minY = locations[1];
            int maxY = (int) (locations[1] + childView.getHeight() * childView.getScaleY());
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (x > minX && x < maxX && y > minY && y < maxY) {
                return childView;
            }
        }
        return null;
    }

    private int dp2px(int dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5);
    }


    /**
     * position is the adapter position, not the real index; use getItem on the adapter to reach
     * the item.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewPager pager, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
