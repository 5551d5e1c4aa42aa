/*
 * Draws a row of page dots in grey with the current page's dot filled in the primary colour. The
 * row's centre comes from a gravity value. Gravity 0 switches to right-margin mode, where the
 * row's right edge is placed by a width ratio or a pixel offset. onDraw paints every dot first and
 * then paints the selected dot over its slot at the same position. The setters change count,
 * placement or position and then redraw.
 */
package com.torronex.charge.fly.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.torronex.charge.fly.R;

public class SimplePageIndicatorView extends View {

    /**
     * Rounds to the nearest pixel; at density 2.0, 4dp gives 8.5 and becomes 8.
     */
    public int dp2px(int dpValue) {
        return (int) (dpValue * density + 0.5);
    }

    /**
     * 数值均指半径
     */
    private int radius;

    /**
     * 间隔，指圆点之间的间距
     */
    private int interval;

    /**
     * 屏幕总数
     */
    private int count;

    private int currentPosition;

    private Paint paint;

    private int color;

    private int selectedColor;

    private static final int DEFAULT_COLOR = Color.parseColor("#CFCFCF");

    /**
     * These defaults are in dp and are converted in init.
     */
    private static final int DEFAULT_RADIUS = 4;
    private static final int DEFAULT_INTERVAL = 8;
    private static final int DEFAULT_COUNT = 3;
    private static final int DEFAULT_POSITION = 0;

    private float density;

    private int gravity;

    private float widthRatio;

    private int rightOffset;

    /**
     * Redraws only; the height depends on radius, not on count.
     */
    public void setMaxCount(int maxCount) {
        this.count = maxCount;
        postInvalidate();
    }

    /**
     * Clears both margin values, so centre, left and right placement never mix with margin mode.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.widthRatio = 0;
        this.rightOffset = 0;
        postInvalidate();
    }

    /**
     * Gravity 0 selects margin mode: the row's right edge sits at width × (1 − widthRatio). The
     * int overload below is chosen for integer arguments.
     */
    public void setMarginRight(float widthRatio) {
        this.gravity = 0;
        this.widthRatio = widthRatio;
        this.rightOffset = 0;
        postInvalidate();
    }

    /**
     * Places the row's right edge this many pixels from the view's right edge.
     */
    public void setMarginRight(int rightOffset) {
        this.gravity = 0;
        this.widthRatio = 0;
        this.rightOffset = rightOffset;
        postInvalidate();
    }

    public SimplePageIndicatorView(Context context) {
        super(context);
        init();
    }

    public SimplePageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimplePageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Density must be read first because dp2px below depends on it.
        density = getResources().getDisplayMetrics().density;
        currentPosition = DEFAULT_POSITION;
        radius = dp2px(DEFAULT_RADIUS);
        interval = dp2px(DEFAULT_INTERVAL);
        count = DEFAULT_COUNT;
        color = DEFAULT_COLOR;
        selectedColor = getResources().getColor(R.color.colorPrimary);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gravity = Gravity.CENTER;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is six radii, for example 48px at an 8px radius. The width is whatever the
        // parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 3 * radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircles(canvas);
        drawIndicatorCircle(canvas);
    }

    private void drawCircles(Canvas canvas) {
        paint.setColor(color);
        int y = getHeight() / 2;
        int centerX = 0;
        // Left and right place the row's centre at one quarter and three quarters of the width. A
        // gravity outside the four handled values leaves the centre at x = 0.
        if (gravity == Gravity.CENTER) {
            centerX = getWidth() / 2;
        } else if (gravity == Gravity.LEFT) {
            centerX = getWidth() / 4;
        } else if (gravity == Gravity.RIGHT) {
            centerX = getWidth() * 3 / 4;
        } else if (gravity == 0) {
            // The row width is (count − 1) × interval + count × 2 × radius. For width 1000, ratio
            // 0.1, count 3, radius 8 and interval 16, the row is 80 wide, the centre is 900 − 40 =
            // 860, and the last dot ends at 900.
            centerX = (int) (getWidth() * (1 - widthRatio) - rightOffset - ((count - 1) * interval + count * 2 * radius) / 2);
        }

        for (int i = 0; i < count; i++) {
            // Adjacent centres are interval + 2 × radius apart, so interval is the gap between dot
            // edges. With count 3, radius 8 and interval 16, the centres are at centerX − 32,
            // centerX and centerX + 32.
            canvas.drawCircle(centerX + (i - (count - 1) / 2f) * interval + (i * 2 - count + 1) * radius, y, radius, paint);
        }
    }


    private void drawIndicatorCircle(Canvas canvas) {
        paint.setColor(selectedColor);
        int y = getHeight() / 2;
        int centerX = 0;
        if (gravity == Gravity.CENTER) {
            centerX = getWidth() / 2;
        } else if (gravity == Gravity.LEFT) {
            centerX = getWidth() / 4;
        } else if (gravity == Gravity.RIGHT) {
            centerX = getWidth() * 3 / 4;
        } else if (gravity == 0) {
            centerX = (int) (getWidth() * (1 - widthRatio) - rightOffset - ((count - 1) * interval + count * 2 * radius) / 2);
        }
        // Uses the same formula as the grey dots, so the selected dot covers the grey dot in its
        // slot.
        canvas.drawCircle(centerX + (currentPosition - (count - 1) / 2f) * interval + (currentPosition * 2 - count + 1) * radius, y, radius, paint);
    }

    /**
     * The position is not range-checked; a value outside 0 to count − 1 draws the dot outside the
     * row. invalidate must be called on the UI thread, unlike the postInvalidate calls in the
     * other setters.
     */
    public void updatePosition(int position) {
        this.currentPosition = position;
        invalidate();
    }
}
