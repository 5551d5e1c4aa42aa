package com.dalrator.library.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dalrator.library.BaseApplication;

public class DisplayUtils {

    private static Resources resources() {
        return BaseApplication.getInstance().getResources();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        int id = resources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }
}
