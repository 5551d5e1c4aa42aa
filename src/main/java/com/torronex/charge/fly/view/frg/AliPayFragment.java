/*
 * Alipay QR-code payment screen that shows a table number and a payment QR code and runs a timed
 * charging session. A tap on the charge area asks the server whether charging is allowed, then
 * either shows the pay dialog or sends the USB start-charge command. The USB send result arrives
 * over EventBus and triggers the server countdown request. The session (start time, total and
 * remaining milliseconds) is kept in SPManager, so verifyChargeState can resume or end it when the
 * view is rebuilt. ChargeCountDownTimer ticks, also delivered over EventBus, update the remaining
 * time until the session finishes and the stop command is sent.
 */
package com.torronex.charge.fly.view.frg;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bl.zxing.utils.QRCodeUtils;
import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.R;
import com.torronex.charge.fly.event.ChargeCountDownStatusEvent;
import com.torronex.charge.fly.listener.AvoidTwoClickListener;
import com.torronex.charge.fly.utils.Constant;
import com.torronex.charge.fly.widget.ChargeCountDownTimer;
import com.torronex.charge.fly.widget.TTSHandler;
import com.dalrator.library.fragment.dialog.LoadingDialogFragment;
import com.dalrator.library.utils.DisplayUtils;
import com.dalrator.library.utils.LogUtils;
import com.dalrator.library.utils.ToastUtils;
import com.dalrator.service.ServiceManager;
import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.apis.bean.DeviceInfo;
import com.dalrator.service.error.ResultFailedException;
import com.dalrator.service.map.ResultMap;
import com.dalrator.service.utils.SPManager;
import com.dalrator.usb.CommandConstant;
import com.dalrator.usb.SendEvent;
import com.dalrator.usb.UsbHandler;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付宝扫码支付
 */

public class AliPayFragment extends Fragment {
    private FrameLayout flQrCode;
    boolean flag;
    private LinearLayout llCharge;
    private LinearLayout llNum;
    private TextView tvNum;
    private TextView tvContent;
    private ImageView ivQrCode;
    private View contentView;
    /**
     * Pay dialog, built on the first tap with the QR geometry measured at that moment and then
     * reused.
     */
    private ToPayDialogFragment toPayDialogFragment;

    /**
     * Dialog shown while the device is being started; created once and dismissed when the
     * countdown request returns, whether it succeeds or fails.
     */
    private WaitForChargingDialogFragment waitForChargingDialogFragment;
    /**
     * Clicks that reach onRealClick are forwarded to onChargeClick.
     */
    private AvoidTwoClickListener avoidTwoClickListener = new AvoidTwoClickListener() {
        @Override
        protected void onRealClick(View v) {
            onChargeClick();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView, so each created view
        // listens for USB send and countdown events exactly once.
        EventBus.getDefault().register(this);
        int orientation = getResources().getConfiguration().orientation;
        // Both layouts must define all six view ids looked up below, because later code uses the
        // views without null checks.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentView = inflater.inflate(R.layout.fragment_ali_pay_port, container, false);
        } else {
            contentView = inflater.inflate(R.layout.fragment_ali_pay_land, container, false);
        }

        flQrCode = contentView.findViewById(R.id.flQrCode);
        llCharge = contentView.findViewById(R.id.llCharge);
        llNum = contentView.findViewById(R.id.llNum);
        ivQrCode = contentView.findViewById(R.id.ivQrCode);
        tvNum = contentView.findViewById(R.id.tvNum);
        tvContent = contentView.findViewById(R.id.tvContent);

        if (BaseApp.getInstance().getDeviceInfo() != null) {
            SpannableString ss = new SpannableString(BaseApp.getInstance().getDeviceInfo().getTable_num() + " 号桌");
            RelativeSizeSpan rs = new RelativeSizeSpan(0.7f);
            // The span covers the last three characters, the space plus the two-character table
            // suffix, so only the suffix is drawn at 70% size.
            ss.setSpan(rs, ss.length() - 3, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvNum.setText(ss);
        }
        try {
            // If QR generation throws, the stack trace is printed and the image stays empty.
            ivQrCode.setImageBitmap(QRCodeUtils.createQRCode(Constant.getQrStr()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs again in onResume; the posted work needs contentView to be measured first.
        adaptViewDimensions(orientation);

        llCharge.setOnClickListener(avoidTwoClickListener);

        // Restores the stored session, if any, after the views and click listener exist.
        verifyChargeState();
        return contentView;
    }

    /**
     * Decides from the stored bean whether the UI is idle, the session has already ended, or a
     * countdown must resume; when no device info is loaded, the last branch does nothing.
     */
    private void verifyChargeState() {
        final ChargeEnableBean chargeBean = SPManager.getInstance().getCurrentChargeBean();
        // An all-zero bean is the reset state that onChargeFinish writes, so it means no session.
        if (chargeBean.getTime() == 0 && chargeBean.getStartTime() == 0 && chargeBean.getSurplusTime() == 0) {
            updateViewAsChargeState(false);
        } else {
            // Elapsed wall-clock time at or past the total length means the session ran out while
            // this view was gone.
            if (System.currentTimeMillis() - chargeBean.getStartTime() >= chargeBean.getTime()) {
                onChargeFinish();
            } else {
                DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
                if (deviceInfo != null) {
                    // A session still in progress is resumed only if the server still allows
                    // charging for this device.
                    ServiceManager.getInstance().getApiService()
                            .isChargeEnabled(deviceInfo.getDevice_code())
                            .subscribeOn(Schedulers.io())
                            .map(new ResultMap<>())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed server result ends the session; any other error, such as a
                            // network failure, resumes from the local record.
                            if (e instanceof ResultFailedException) {
                                onChargeFinish();
                            } else { // 网络出错：按本地记录继续充电
                                onNext(null);
                            }
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            // Remaining time is total minus elapsed; for example, a 600000 ms
                            // session started 100000 ms ago resumes with 500000 ms left.
                            chargeBean.setSurplusTime(chargeBean.getTime() - (System.currentTimeMillis() - chargeBean.getStartTime()));
                            SPManager.getInstance().setCurrentChargeBean(chargeBean);
                            AliPayFragment.this.updateViewAsChargeState(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * In the charging state, the remaining time is read from SPManager, so callers must store the
     * bean before calling this.
     */
    private void updateViewAsChargeState(boolean isCharging) {
        if (isCharging) {
            // Taps are ignored while charging; the idle branch enables them again.
            llCharge.setClickable(false);
            long surplusTime = SPManager.getInstance().getCurrentChargeBean().getSurplusTime();
            updateTextViewWhenChargeCountDown(surplusTime);
            ChargeCountDownTimer.getInstance().start(surplusTime);
        } else {
            llCharge.setClickable(true);
            tvContent.setText("点击充电");
        }
    }

    /**
     * The null check covers events that arrive when no view has been created.
     */
    private void updateTextViewWhenChargeCountDown(long millisecondsOfAll) {
        if (tvContent != null) {
            tvContent.setText("充电中\n" + formatTime(millisecondsOfAll));
        }
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds; for example, 3725000 ms
     * gives h=1, 125000 ms left, m=2, s=5, so "01:02:05".
     */
    private String formatTime(long millisecondsOfAll) {
        long h = millisecondsOfAll / 1000 / 60 / 60;
        long millisecondsLessH = millisecondsOfAll - h * 60 * 60 * 1000;
        long m = millisecondsLessH / 1000 / 60;
        long s = (millisecondsLessH - m * 60 * 1000) / 1000;
        DecimalFormat format = new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();
        sb.append(format.format(h)).append(":").append(format.format(m)).append(":").append(format.format(s));
        return sb.toString();
    }

    /**
     * Stops the device over USB, returns the UI to idle and stores an all-zero bean so
     * verifyChargeState sees no session; after that it notifies the server if device info exists.
     */
    private void onChargeFinish() {
        UsbHandler.getInstance().write(CommandConstant.STOP_CHARGE_FOR_DEVICES);
        updateViewAsChargeState(false);
        ChargeEnableBean chargeEnableBean = new ChargeEnableBean();
        chargeEnableBean.setStartTime(0);
        chargeEnableBean.setSurplusTime(0);
        chargeEnableBean.setTime(0);
        SPManager.getInstance().setCurrentChargeBean(chargeEnableBean);

        DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        // The stop notification's outcome is ignored; the local state has already been reset.
        ServiceManager.getInstance().getApiService()
                .chargeStopNotification(deviceInfo.getDevice_code())
                .subscribeOn(Schedulers.io())
                .map(new ResultMap<>())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    /**
     * Measures the QR image so the pay dialog can place its own QR code over the same spot.
     */
    public void onChargeClick() {
        int[] location = new int[2];
        ivQrCode.getLocationOnScreen(location);
        // The top offset excludes the status bar, and the right offset is the gap between the
        // image's right edge and the screen edge.
        int paddingTop = location[1] - DisplayUtils.getStatusBarHeight();
        int paddingRight = DisplayUtils.getScreenWidth() - location[0] - ivQrCode.getWidth();

        if (toPayDialogFragment == null) {
            toPayDialogFragment = ToPayDialogFragment.newInstance(ivQrCode.getWidth(), paddingTop, paddingRight);
        }
        DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            // Spinner shown during the server check; both onNext and onCompleted dismiss it on
            // success, and onError dismisses it on failure.
            final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
            loadingDialogFragment.show(getActivity());
            ServiceManager.getInstance().getApiService()
                    .isChargeEnabled(deviceInfo.getDevice_code())
                    .subscribeOn(Schedulers.io())
                    .map(new ResultMap<>())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void onError(Throwable e) {
                    // Any error, including a refusal from the server, means payment is still
                    // needed, so the pay dialog is shown unless it is already added.
                    loadingDialogFragment.dismissAllowingStateLoss();
                    LogUtils.logIs(toPayDialogFragment, toPayDialogFragment.isAdded());
                    if (!toPayDialogFragment.isAdded()) {
                        toPayDialogFragment.show(getActivity());
                    }
                }

                @Override
                public void onNext(Void aVoid) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                    if (waitForChargingDialogFragment == null) {
                        waitForChargingDialogFragment = new WaitForChargingDialogFragment();
                    }
                    if (!waitForChargingDialogFragment.isAdded()) {
                        waitForChargingDialogFragment.showAllowingStateLoss(getActivity());
                    }
                    // The start command's SendEvent comes back through onSendUsbCommandSuccess,
                    // which fetches the countdown.
                    UsbHandler.getInstance().write(CommandConstant.START_CHARGE_FOR_DEVICES);
                }
            });
        }
    }

    /**
     * Runs on the main thread for each USB send event; it acts only on the start-charge command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendUsbCommandSuccess(SendEvent sendEvent) {
        if (sendEvent.getCommand().equals(CommandConstant.START_CHARGE_FOR_DEVICES)) {
            DeviceInfo deviceInfo = BaseApp.getInstance().getDeviceInfo();
            if (deviceInfo != null) {
                ServiceManager.getInstance().getApiService()
                        .webCountdown(deviceInfo.getDevice_code())
                        .subscribeOn(Schedulers.io())
                        .map(new ResultMap<ChargeEnableBean>())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ChargeEnableBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (waitForChargingDialogFragment != null) {
                            waitForChargingDialogFragment.dismissAllowingStateLoss();
                        }
                        ToastUtils.toast(e.getMessage());
                    }

                    @Override
                    public void onNext(ChargeEnableBean chargeEnableBean) {
                        if (waitForChargingDialogFragment != null) {
                            waitForChargingDialogFragment.dismissAllowingStateLoss();
                        }
                        // The server time is in seconds and is converted to milliseconds; for
                        // example, 1800 becomes 1800000.
                        chargeEnableBean.setTime(chargeEnableBean.getTime() * 1000);
                        TTSHandler.getInstance().speak("开始充电");
                        chargeEnableBean.setSurplusTime(chargeEnableBean.getTime());
                        chargeEnableBean.setStartTime(System.currentTimeMillis());
                        // Saving must come before updateViewAsChargeState, which reads the
                        // remaining time back from SPManager to start the timer.
                        SPManager.getInstance().setCurrentChargeBean(chargeEnableBean);
                        updateViewAsChargeState(true);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before the next onCreateView registers again keeps events from reaching a
        // view that no longer exists.
        EventBus.getDefault().unregister(this);
        // The countdown is cancelled here, but the stored bean stays, so verifyChargeState can
        // resume the session later.
        ChargeCountDownTimer.getInstance().cancelCountDowning();

        if (toPayDialogFragment != null) {
            try {
                toPayDialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the timer reports it has stopped, the session ends with a spoken notice; otherwise each
     * tick stores the remaining time and refreshes the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeCountDownTick(ChargeCountDownStatusEvent chargeCountDownStatusEvent) {
        if (chargeCountDownStatusEvent.isStopped()) {
            onChargeFinish();
            TTSHandler.getInstance().speak("充电结束");
        } else {
            // setSurplusTime returns the bean, so the updated bean is stored back in one call.
            SPManager.getInstance().setCurrentChargeBean(SPManager.getInstance().getCurrentChargeBean().setSurplusTime(chargeCountDownStatusEvent.getCurrent()));
            updateTextViewWhenChargeCountDown(chargeCountDownStatusEvent.getCurrent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the sizes on each resume, using the current orientation.
        adaptViewDimensions(getResources().getConfiguration().orientation);
    }

    /**
     * Sizes the QR frame to the aspect ratio of the background image and gives the space left over
     * to the charge and table-number areas; it does nothing for an undefined orientation.
     */
    private void adaptViewDimensions(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Posting defers the work until contentView has been laid out, so its measured sizes
            // are valid.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_pay_port, options);
                        int width = contentView.getMeasuredWidth();
                        // The height keeps the image's aspect ratio; for example, a 1080x1440
                        // image on a 720-wide view gives 960.
                        int heightFlQrCode = options.outHeight * width / options.outWidth;
                        ViewGroup.LayoutParams lpFl = flQrCode.getLayoutParams();
                        lpFl.height = heightFlQrCode;
                        flQrCode.setLayoutParams(lpFl);

                        int remain = contentView.getMeasuredHeight() - heightFlQrCode;
                        ViewGroup.LayoutParams lpLlCharge = llCharge.getLayoutParams();
                        // The leftover height is split evenly between the charge area and the
                        // number area.
                        lpLlCharge.height = remain / 2;
                        llCharge.setLayoutParams(lpLlCharge);

                        ViewGroup.LayoutParams lpLlNum = llNum.getLayoutParams();
                        lpLlNum.height = remain / 2;
                        llNum.setLayoutParams(lpLlNum);
                    } catch (Exception e) {
                        // Any exception during sizing is printed, and the views keep their earlier
                        // sizes.
                        e.printStackTrace();
                    }
                }
            });
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_pay_land, options);
                        int height = contentView.getMeasuredHeight();
                        // In landscape the frame fills the height, and its width follows the
                        // image's aspect ratio.
                        int widthFlQrCode = options.outWidth * height / options.outHeight;
                        ViewGroup.LayoutParams lpFl = flQrCode.getLayoutParams();
                        lpFl.width = widthFlQrCode;
                        flQrCode.setLayoutParams(lpFl);

                        int remain = contentView.getMeasuredWidth() - widthFlQrCode;
                        ViewGroup.LayoutParams lpLlCharge = llCharge.getLayoutParams();
                        // Unlike portrait, each of the two areas gets the whole leftover width.
                        lpLlCharge.width = remain;
                        llCharge.setLayoutParams(lpLlCharge);

                        ViewGroup.LayoutParams lpLlNum = llNum.getLayoutParams();
                        lpLlNum.width = remain;
                        llNum.setLayoutParams(lpLlNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
