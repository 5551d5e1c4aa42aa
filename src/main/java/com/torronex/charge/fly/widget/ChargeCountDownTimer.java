/*
 * Single shared countdown that posts its progress over EventBus as ChargeCountDownStatusEvent.
 * start posts the full time at once and then lowers it by one second each second on a Timer
 * thread. When the time reaches zero or below it posts a finished event and cancels.
 * cancelCountDowning ends the countdown quietly, while stop also posts the finished event.
 */
package com.torronex.charge.fly.widget;

import com.torronex.charge.fly.event.ChargeCountDownStatusEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ChargeCountDownTimer {

    /**
     * 队列剩余时间 毫秒
     * */
    private long total;

    private static volatile ChargeCountDownTimer instance;
    private Timer timer;

    private ChargeCountDownTimer() {

    }

    public static ChargeCountDownTimer getInstance() {
        if (instance == null) {
            synchronized (ChargeCountDownTimer.class) {
                if (instance == null) {
                    instance = new ChargeCountDownTimer();
                }
            }
        }
        return instance;
    }


    /**
     * @param total 毫秒
     * */
    public void start(long total) {
        this.total = total;
        // Cancelling any earlier Timer first means only one countdown ever ticks.
        cancelCountDowning();
        timer = new Timer();
        onTick(total);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so subscribers receive these posts there.
                // start(3000) posts 3000, 2000, 1000 and 0, then the finished event; start(2500)
                // ends with a tick of −500.
                ChargeCountDownTimer.this.total -= 1000;
                onTick(ChargeCountDownTimer.this.total);
                if (ChargeCountDownTimer.this.total <= 0) {
                    stop();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Posts nothing, unlike stop.
     */
    public void cancelCountDowning() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void stop() {
        cancelCountDowning();
        onFinish();
    }

    private void onTick(long current) {
        EventBus.getDefault().post(new ChargeCountDownStatusEvent(false, current));
    }

    private void onFinish() {
        EventBus.getDefault().post(new ChargeCountDownStatusEvent(true, 0));
    }
}
