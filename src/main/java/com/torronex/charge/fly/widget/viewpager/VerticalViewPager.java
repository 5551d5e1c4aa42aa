/*
 * Makes a ViewPager page vertically. The page transformer lays pages out on the vertical axis.
 * Every touch event is rescaled and has its x and y swapped, so the pager's horizontal gesture
 * logic reads vertical movement.
 */
package com.torronex.charge.fly.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 竖向翻页的 ViewPager：页面由 DefaultTransformer 竖着排，触摸的横纵坐标互换
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new DefaultTransformer(0.8f));
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        // Each coordinate is scaled to the other axis's length before the swap. For example, in a
        // 400×800 view a touch at (100, 600) becomes (300, 200).
        float x = ev.getX() / getWidth() * getHeight();
        float y = ev.getY() / getHeight() * getWidth();
        ev.setLocation(y, x);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time puts the event back. (300, 200) turns into (100, 600), so
        // children receive the coordinates they expect when the pager does not intercept.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No swap-back here, because the event ends in the pager itself.
        return super.onTouchEvent(swapXY(ev));
    }
}
