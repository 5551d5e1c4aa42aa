/*
 * Top-anchored, full-width dialog that cannot be cancelled and repeats the payment QR code at the
 * size and offsets passed in, so it covers the QR code on the screen beneath. It closes on the
 * close button or automatically five seconds after each show.
 */
package com.torronex.charge.fly.view.frg;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bl.zxing.utils.QRCodeUtils;
import com.torronex.charge.fly.R;
import com.torronex.charge.fly.utils.Constant;
import com.dalrator.library.base.BaseDialogFragment;

/**
 * “未开始充电”时，扫支付宝二维码支付弹出对话框
 */

public class ToPayDialogFragment extends BaseDialogFragment {

    private int qrCodeWidth;
    private int paddingTop;
    private int paddingRight;
    private ImageView ivQrCode;
    private View contentView;
    private Handler handler = new Handler();

    /**
     * The measured geometry goes into the arguments so onCreate can read it back, including after
     * recreation.
     */
    public static ToPayDialogFragment newInstance(int qrCodeWidth, int paddingTop, int paddingRight) {
        ToPayDialogFragment toPayDialogFragment = new ToPayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("qrCodeWidth", qrCodeWidth);
        bundle.putInt("paddingTop", paddingTop);
        bundle.putInt("paddingRight", paddingRight);
        toPayDialogFragment.setArguments(bundle);
        return toPayDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            qrCodeWidth = bundle.getInt("qrCodeWidth");
            paddingTop = bundle.getInt("paddingTop");
            paddingRight = bundle.getInt("paddingRight");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_dialog_to_pay;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected float getWidthRate() {
        return 1f;
    }

    @Override
    protected boolean cancelAble() {
        return false;
    }

    @Override
    protected void _onCreateView(View contentView, Bundle savedInstanceState) {
        this.contentView = contentView;
        ivQrCode = contentView.findViewById(R.id.ivQrCode);
        try {
            ivQrCode.setImageBitmap(QRCodeUtils.createQRCode(Constant.getQrStr()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Top and right padding move the QR code to the measured screen position, and it is made
        // square at the passed width.
        contentView.setPadding(0, paddingTop, paddingRight, 0);
        ViewGroup.LayoutParams lp = ivQrCode.getLayoutParams();
        lp.width = qrCodeWidth;
        lp.height = qrCodeWidth;
        ivQrCode.setLayoutParams(lp);

        contentView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void show(FragmentActivity activity) {
        super.show(activity);
        // Pending dismissals are cleared first, so showing the dialog again restarts the
        // five-second timeout instead of letting an earlier one close it early.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);
    }
}
