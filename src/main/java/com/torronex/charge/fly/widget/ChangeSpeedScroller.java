/*
 * Gives a ViewPager a fixed one-second, decelerating page scroll. The pager's private scroller is
 * swapped for this subclass, which replaces every requested duration.
 */
package com.torronex.charge.fly.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 让 ViewPager 翻页慢一些
 */
public class ChangeSpeedScroller extends Scroller {

    public static final int DURATION = 1000;

    public ChangeSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored, so a fling and a programmatic page change take the
        // same time.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    public static void setUpWithViewPager(ViewPager viewPager) {
        try {
            // The scroller is set through reflection on the private field name. If the field is
            // missing or access fails, the error is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new ChangeSpeedScroller(viewPager.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
