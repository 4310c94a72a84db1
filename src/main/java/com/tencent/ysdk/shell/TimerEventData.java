/*
 * A plain holder of one timer's times, keyed by a TimerEventKey.
 */
package com.tencent.ysdk.shell;

/**
 * One timer's times in milliseconds: the first start, the current start, the last end and the
 * time counted so far.
 */
public class TimerEventData {
    private final TimerEventKey key;
    /**
     * All four start at 0 and change only through their setters, which accept any value; nothing
     * here keeps them consistent, so callers compute duration themselves.
     */
    private long firstStartTime;
    private long startTime;
    private long endTime;
    private long duration;

    public TimerEventData(TimerEventKey key) {
        this.key = key;
    }

    public long getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(long firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
