/*
 * A value key for timers: two keys with the same event and sub-event are equal, so they find the
 * same entry in a hash map.
 */
package com.tencent.ysdk.shell;

/**
 * An event and sub-event pair that names one timer; -1 as sub-event stands for the whole event.
 */
public class TimerEventKey {
    private final int event;
    private final int subEvent;

    public TimerEventKey(int event, int subEvent) {
        this.event = event;
        this.subEvent = subEvent;
    }

    public int getEvent() {
        return event;
    }

    @Override
    public boolean equals(Object o) {
        // Both numbers must match; (3, -1) and (3, 0) are different timers.
        return o instanceof TimerEventKey && ((TimerEventKey) o).event == event && ((TimerEventKey) o).subEvent == subEvent;
    }

    @Override
    public int hashCode() {
        // For example, event 3 with sub-event -1 hashes to 3 * 31 - 1 = 92.
        return event * 31 + subEvent;
    }
}
