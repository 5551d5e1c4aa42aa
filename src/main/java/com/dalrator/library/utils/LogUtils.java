package com.dalrator.library.utils;

import android.util.Log;

public class LogUtils {

    public static final String TAG = "LogUtils";

    public static void logI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logI(Object msg) {
        logI(TAG, String.valueOf(msg));
    }

    /**
     * 多个值用 " | " 连成一行输出
     */
    public static void logIs(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append(values[i]);
        }
        logI(TAG, sb.toString());
    }
}
