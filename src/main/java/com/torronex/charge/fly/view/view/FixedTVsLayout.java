/*
 * Lays out TextView children left to right, wrapping them into rows of up to maxRows lines.
 * onMeasure sizes each child to exactly fit its text plus padding. onLayout then places the
 * children in order from those measured widths, starting a new row when the next one would cross
 * the right padding. addTextViews builds styled TextViews from strings. The setters change spacing
 * or the row limit and then request a new layout.
 */
package com.torronex.charge.fly.view.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.library.utils.DisplayUtils;

import java.util.List;

public class FixedTVsLayout extends ViewGroup {

    private Paint paint;

    private int rowInterval;

    private int columnInterval;

    private int maxRows;

    public FixedTVsLayout(Context context) {
        super(context);
        init();
    }

    public FixedTVsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedTVsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedTVsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Both gaps start at 15dp converted to pixels, and the row limit starts at 4; setInterval and
     * setMaxRows replace these later.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rowInterval = DisplayUtils.dp2px(15.0F);
        columnInterval =DisplayUtils.dp2px(15.0F);
        maxRows = 4;
    }

    /**
     * A cursor moves across the row. For example, with a width of 300, no padding, 120px children
     * and a 15px column gap: the first child goes at 0 and the cursor moves to 135, the second
     * goes at 135 and the cursor moves to 270, and the third wraps because 270 + 120 > 300.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = getMeasuredWidth();
        int current = getPaddingLeft();
        View child;
        int tempWidth, tempHeight;
        int row = 0;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            tempWidth = child.getMeasuredWidth();
            tempHeight = child.getMeasuredHeight();
            if (current + tempWidth + getPaddingRight() > width) {
                row++;
                // Rows are counted from 0, so with maxRows 4 only rows 0 to 3 are filled; this
                // pass gives no position to the child that would open row 4, or to any child after
                // it.
                if (row == maxRows) {
                    break;
                }
                current = getPaddingLeft();
            }
            // The row offset uses this child's own height. For a 40px child on row 2 with a 15px
            // gap, the top is paddingTop + 110, so rows line up only when the children share a
            // height.
            child.layout(current,
                    getPaddingTop() + (rowInterval + tempHeight) * row,
                    current + tempWidth,
                    getPaddingTop() + (rowInterval + tempHeight) * row + tempHeight);
            current += tempWidth;
            current += columnInterval;
        }

    }

    /**
     * The layout's own size comes from super.onMeasure, that is from the parent's specs, not from
     * the number of rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        TextView child;
        int tempWidth;
        for (int i = 0; i < count; i++) {
            // Every child must be a TextView, or this cast throws.
            child = (TextView) getChildAt(i);
            paint.setTextSize(child.getTextSize());
            tempWidth = (int) paint.measureText(child.getText().toString());
            // The width is the painted text width plus the child's horizontal padding, forced
            // EXACTLY. The child gets the parent's height spec unchanged.
            child.measure(
                    MeasureSpec.makeMeasureSpec(child.getPaddingLeft() + tempWidth + child.getPaddingRight(), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    /**
     * A null list adds nothing. Each string gets its own new TextView, and the children are
     * appended after any existing ones.
     */
    public void addTextViews(List<String> tvs, int textSizeSp, int bgColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (tvs != null) {
            TextView textView;
            for (int i = 0; i < tvs.size(); i++) {
                textView = new TextView(getContext());
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                textView.setText(tvs.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                textView.setBackgroundColor(bgColor);
                addView(textView);
            }
        }
    }

    public void addTextViews(List<String> tvs, int textSizeSp, int bgColor, int padding) {
        addTextViews(tvs, textSizeSp, bgColor, padding, padding, padding, padding);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    public void setInterval(int rowsInterval, int columnInterval) {
        this.rowInterval = rowsInterval;
        this.columnInterval = columnInterval;
        requestLayout();
    }
}
