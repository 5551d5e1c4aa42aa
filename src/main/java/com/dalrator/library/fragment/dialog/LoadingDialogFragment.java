/*
 * Dialog fragment that only supplies the loading layout to its base class; creating the view adds
 * no further setup.
 */
package com.dalrator.library.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import com.dalrator.library.R;
import com.dalrator.library.base.BaseDialogFragment;

/**
 *    加载loading
 */

public class LoadingDialogFragment extends BaseDialogFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_dialog_loading;
    }

    @Override
    protected void _onCreateView(View contentView, Bundle savedInstanceState) {

    }
}
