/*
 * Gives a horizontal ViewPager page a vertical look: each page's horizontal offset is cancelled
 * and it is moved down by the same fraction of its height, then scaled linearly from full size at
 * the center to minScaleValue one page away and beyond.
 */
package com.torronex.charge.fly.widget.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {
    private float minScaleValue;

    public DefaultTransformer(float minScaleValue) {
        this.minScaleValue = minScaleValue;
    }

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(view.getWidth() * -position);
        float yPosition = position * view.getHeight();
        view.setTranslationY(yPosition);

        // The scale runs from 1 at position 0 down to minScaleValue at -1 and 1; with
        // minScaleValue 0.8, positions -0.5 and 0.5 both give 0.9.
        float scaleValue;
        if (position < -1) {
            scaleValue = minScaleValue;
        } else {
            if (position <= 0) {
                scaleValue = position * (1 - minScaleValue) + 1;
            } else if (position <= 1) {
                scaleValue = position * (minScaleValue - 1) + 1;
            } else {
                scaleValue = minScaleValue;
            }
        }
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
    }
}
