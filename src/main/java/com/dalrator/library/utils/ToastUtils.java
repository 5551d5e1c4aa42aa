package com.dalrator.library.utils;

import android.widget.Toast;

import com.dalrator.library.BaseApplication;

public class ToastUtils {

    public static void toast(String text) {
        Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
