/*
 * Base activity that stores itself in a field for subclasses and sets the layout they return
 * unless it is -1. It then calls their _onCreate. A hook can make back send the task to the
 * background instead of finishing.
 */
package com.dalrator.library.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    protected Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (getLayoutResId() != -1) setContentView(getLayoutResId());
        _onCreate(savedInstanceState);
    }

    protected abstract void _onCreate(@Nullable Bundle savedInstanceState);

    protected abstract int getLayoutResId();

    protected boolean ifMoveToBackWhenRoot() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!ifMoveToBackWhenRoot()) super.onBackPressed();
        else {
            // moveTaskToBack(false) returns false when this activity is not the task root, and
            // back then falls through to normal handling.
            if (!moveTaskToBack(false)) super.onBackPressed();
        }
    }
}
