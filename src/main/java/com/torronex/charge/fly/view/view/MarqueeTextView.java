/*
 * Draws its text by hand at a horizontal offset that moves left by 2 dp on each frame. A new frame
 * is posted every 30 ms from onDraw itself. Once the text has left the left edge, it starts again
 * at windowWidth.
 */
package com.torronex.charge.fly.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.library.utils.DisplayUtils;

/**
 * 从窗口右边向左滚过整个窗口宽度的一行文字
 */
public class MarqueeTextView extends TextView {

    /**
     * Milliseconds between frames, about 33 frames a second.
     */
    private static final long FRAME_DELAY = 30;
    private int windowWidth;
    private float offsetX;
    private float speed;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        speed = DisplayUtils.dp2px(2);
        updateWindowWidth(DisplayUtils.getScreenWidth());
    }

    public void updateWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        // Changing the width also restarts the text at the new right edge.
        offsetX = windowWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float textWidth = paint.measureText(text);
        // The text restarts only once it is completely off the left edge. For example, with text
        // 200 px wide the reset happens when the offset falls below −200.
        if (offsetX < -textWidth) {
            offsetX = windowWidth;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this baseline centres the text's ascent-to-descent box in the
        // view's height.
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
        canvas.drawText(text, offsetX, baseline, paint);
        offsetX -= speed;
        // Each draw schedules the next one, so the scrolling goes on while the view keeps being
        // drawn.
        postInvalidateDelayed(FRAME_DELAY);
    }
}
