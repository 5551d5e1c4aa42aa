/*
 * A click listener base that drops any click coming less than CLICK_INTERVAL milliseconds after
 * the last handled one.
 */
package com.torronex.charge.fly.listener;

import android.view.View;

public abstract class AvoidTwoClickListener implements View.OnClickListener {

    public static final long CLICK_INTERVAL = 1000L;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        if ((System.currentTimeMillis() - lastClickTime) >= CLICK_INTERVAL) {
            onRealClick(v);

            // The time is taken after onRealClick returns, so the one-second window starts when
            // handling ends.
            lastClickTime = System.currentTimeMillis();
        }
    }

    protected abstract void onRealClick(View v);
}
