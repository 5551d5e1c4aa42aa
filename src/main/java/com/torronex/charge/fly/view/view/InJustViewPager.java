/*
 * ViewPager that reports raw touch gestures to an optional listener and turns each short, still
 * tap into a click on the current page. A touch listener stores the down position and time,
 * reports the press duration on up or cancel, and decides whether the gesture was a click. The
 * listener returns false, so paging still handles every event. Both touch-handling overrides catch
 * exceptions thrown by the base class and return a fixed value instead.
 */
package com.torronex.charge.fly.view.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class InJustViewPager extends ViewPager {

    private OnVpActionListener onVpActionListener;
    private int startX;
    private int startY;
    private int touchSlop;
    private long startTime;
    /**
     * The longest press, in milliseconds, that still counts as a click.
     */
    private long clickInterval = 300;

    public void setOnVpActionListener(OnVpActionListener onVpActionListener) {
        this.onVpActionListener = onVpActionListener;
    }

    public interface OnVpActionListener {
        void onDown();

        void onUp(long clickInterval);

        void onClick(int pos);
    }

    public InJustViewPager(Context context) {
        this(context, null);
    }

    public InJustViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paging slop in pixels; a tap that moves further than this on either axis is not a
        // click.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        startTime = System.currentTimeMillis();
                        if (onVpActionListener != null) {
                            onVpActionListener.onDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel also reaches here, so onUp fires for gestures the pager took over
                        // as well as for real lifts.
                        int dx = (int) Math.abs(event.getX() - startX);
                        int dy = (int) Math.abs(event.getY() - startY);
                        long interval = System.currentTimeMillis() - startTime;
                        if (onVpActionListener != null) {
                            onVpActionListener.onUp(interval);
                        }
                        // A click needs a real ACTION_UP, movement within the slop on both axes,
                        // and a press of at most 300ms.
                        if (event.getAction() == MotionEvent.ACTION_UP && dx <= touchSlop && dy <= touchSlop && interval <= clickInterval) {
                            if (onVpActionListener != null) {
                                onVpActionListener.onClick(getCurrentItem());
                            }
                        }
                        break;
                }
                // Returning false lets the ViewPager's own onTouchEvent still receive the event,
                // so swiping keeps working.
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intercepted;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean intercepted = true;
        try {
            intercepted = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intercepted;
    }

}
