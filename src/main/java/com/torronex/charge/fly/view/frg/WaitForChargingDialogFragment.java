/*
 * Dialog fragment that inflates the frag_wait_for_charging layout, does no view setup of its own,
 * and tells its base class it may be cancelled.
 */
package com.torronex.charge.fly.view.frg;

import android.os.Bundle;
import android.view.View;

import com.torronex.charge.fly.R;
import com.dalrator.library.base.BaseDialogFragment;

/**
 * 等待充电成功对话框
 */

public class WaitForChargingDialogFragment extends BaseDialogFragment {
    @Override
    protected int layoutId() {
        return R.layout.frag_wait_for_charging;
    }

    @Override
    protected void _onCreateView(View contentView, Bundle savedInstanceState) {

    }

    @Override
    protected boolean cancelAble() {
        return true;
    }
}
