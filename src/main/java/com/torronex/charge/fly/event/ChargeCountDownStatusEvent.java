/*
 * A mutable event object that pairs a stopped flag with a long current value. The constructor sets
 * both, and plain getters and setters read or change them.
 */
package com.torronex.charge.fly.event;

public class ChargeCountDownStatusEvent {

    private boolean isStopped;
    private long current;

    public ChargeCountDownStatusEvent(boolean isStopped, long current) {
        this.isStopped = isStopped;
        this.current = current;
    }

    public boolean isStopped() {
        return isStopped;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }
}
