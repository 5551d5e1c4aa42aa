/*
 * Base dialog fragment that removes the title and background and inflates the subclass layout. On
 * start it sizes, positions and animates the dialog window from overridable hooks. onCreateView
 * runs before onStart, so the content and cancelable flag are set before the window settings are
 * applied.
 */
package com.dalrator.library.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalrator.library.utils.DisplayUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            float widthRate = getWidthRate();
            // Only a rate in (0, 1] resizes the window, and the default of 0 keeps its size. For
            // example, a 1080 px screen at 0.8 gives 864 px, with the height wrapping the content.
            if (widthRate > 0 && widthRate <= 1)
                window.setLayout((int) (DisplayUtils.getScreenWidth() * widthRate), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(getGravity());
            window.setWindowAnimations(getAnimationStyle());
        }
    }

    protected float getWidthRate() {
        return 0;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected int getAnimationStyle() {
        return 0;
    }

    protected boolean cancelAble() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog content is set, so it is done
        // here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(cancelAble());
        View view = inflater.inflate(layoutId(), container, false);
        _onCreateView(view, savedInstanceState);
        return view;
    }

    protected abstract int layoutId();

    protected abstract void _onCreateView(View view, Bundle savedInstanceState);

    public void show(FragmentActivity activity) {
        // The simple class name serves as the fragment tag.
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void showAllowingStateLoss(FragmentActivity activity) {
        // Unlike show, this commit does not throw after the activity state has been saved, though
        // the dialog may then not be restored.
        activity.getSupportFragmentManager().beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }
}
