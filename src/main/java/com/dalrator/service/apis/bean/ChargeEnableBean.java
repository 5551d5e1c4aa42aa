package com.dalrator.service.apis.bean;

/**
 * 扫码充电：time 充电总时长（平台给秒，保存时为毫秒），startTime 开始时刻，surplusTime 剩余毫秒
 */
public class ChargeEnableBean {

    private long time;
    private long startTime;
    private long surplusTime;

    public long getTime() {
        return time;
    }

    public ChargeEnableBean setTime(long time) {
        this.time = time;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public ChargeEnableBean setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getSurplusTime() {
        return surplusTime;
    }

    public ChargeEnableBean setSurplusTime(long surplusTime) {
        this.surplusTime = surplusTime;
        return this;
    }
}
