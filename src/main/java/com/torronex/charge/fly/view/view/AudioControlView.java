/*
 * Handles touches on a full-size view. A touch that never moves beyond the touch slop counts as a
 * tap and goes to the listener. In fullscreen, a vertical drag changes the music volume one step
 * per share of the view's height. The host sets fullscreen through
 * onSwitchedBetweenFullScreenAndNotFullScreen.
 */
package com.torronex.charge.fly.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torronex.charge.fly.widget.AudioHandler;

/**
 * 盖在视频上的触摸层：点一下交给 OnSurfaceClickListener；
 * 全屏时上下拖动按步调节音乐音量
 */
public class AudioControlView extends View {

    private OnSurfaceClickListener onSurfaceClickListener;
    private boolean isFullscreen;
    private final int touchSlop;
    private float downY;
    private float lastStepY;
    /**
     * Becomes true once the finger moves beyond the slop and stays true until the next down, so
     * the finger coming back does not turn the gesture into a tap.
     */
    private boolean dragged;

    public AudioControlView(Context context) {
        this(context, null);
    }

    public AudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSurfaceClickListener(OnSurfaceClickListener onSurfaceClickListener) {
        this.onSurfaceClickListener = onSurfaceClickListener;
    }

    public void onSwitchedBetweenFullScreenAndNotFullScreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both points start at the press, so volume steps are measured from where the
                // finger went down.
                downY = lastStepY = event.getY();
                dragged = false;
                // Returning true on down is needed to receive the move and up events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (isFullscreen && dragged) {
                    changeVolume(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && onSurfaceClickListener != null) {
                    onSurfaceClickListener.onClick(event);
                }
                return true;
            default:
                return true;
        }
    }

    // 每拖过 (高度 / 最大音量) 改变一级音量，向上加，向下减
    private void changeVolume(float y) {
        // The step is the view's height divided by the maximum volume, but at least the touch
        // slop. For example, height 900 with maximum 15 gives 60 px. The max(1, …) keeps a zero
        // maximum from dividing by zero.
        int step = Math.max(touchSlop, getHeight() / Math.max(1, AudioHandler.getInstance().getMaxVolume()));
        // Each whole step moved up raises the volume once and moves lastStepY along. For example,
        // a 130 px upward drag with a 60 px step gives two raises and keeps 10 px toward the next
        // one.
        while (lastStepY - y >= step) {
            AudioHandler.getInstance().upVolumeByStep();
            lastStepY -= step;
        }
        while (y - lastStepY >= step) {
            AudioHandler.getInstance().downVolumeByStep();
            lastStepY += step;
        }
    }

    public interface OnSurfaceClickListener {
        void onClick(MotionEvent event);
    }
}
