/*
 * Accumulates elapsed wall-clock time per (event, subEvent) pair, keeping one TimerEventData per
 * TimerEventKey in a HashMap. startTimer creates an entry or sets a new start, and pauseTimer adds
 * the span since that start to the duration. getTimer reads an entry and folds in a running span;
 * for subEvent -1 with no own entry, it combines every sub-timer of the main event. The
 * one-argument forms use subEvent -1, and calls rejected by validateEvent only log and then do
 * nothing or return null.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/***
 * 事件计时器 可以根据event和subevent 存取响应的timer
 */
public class EventTimer {
    private Map events = new HashMap();

    /**
     * Returns 2 when the main event is 1 to 6 and the sub-event is -1 or one of the listed 1000x
     * codes, 1 when only the main event is known, and -1 otherwise. Callers proceed only on 0 or
     * 2, so 1 and -1 both reject the call.
     */
    private int validateEvent(int event, int subEvent) {
        if ((event == 1)
                || (event == 2)
                || (event == 3)
                || (event == 4)
                || (event == 5)
                || (event == 6)
                ) {
            if ((subEvent == -1)
                    || (subEvent == 10003)
                    || (subEvent == 10000)
                    || (subEvent == 10002)
                    || (subEvent == 10001)
                    || (subEvent == 10005)
                    || (subEvent == 10004)
                    || (subEvent == 10006))
                return 2;
            Logger.warn("TimerUtil", "no such subEvent " + subEvent);
            return 1;
        }
        Logger.warn("TimerUtil", "no such mainEvent " + event);
        return -1;
    }

    public void pauseTimer(int event) {
        pauseTimer(event, -1);
    }

    public void pauseTimer(int event, int subEvent) {
        int checkVal = validateEvent(event, subEvent);
        if ((checkVal != 0) && (checkVal != 2)) {
            Logger.warn("TimerUtil", "event validate result is " + checkVal);
            return;
        }
        TimerEventKey key = new TimerEventKey(event, subEvent);
        // Worked case: start at 1000 and pause at 1500 gives duration 500 and end 1500. A restart
        // at 2000 and a pause at 2300 raise it to 800, since the earlier duration is kept.
        if (events.containsKey(key)) {
            TimerEventData data = (TimerEventData) events.get(key);
            long startTimestamp = data.getStartTime();
            long currentTimestamp = System.currentTimeMillis();
            data.setEndTime(currentTimestamp);
            data.setDuration(currentTimestamp - startTimestamp + data.getDuration());
        } else {
            Logger.warn("TimerUtil", "no such event (" + event + "," + subEvent + ") in the map");
        }
    }

    public TimerEventData getTimer(int event) {
        return getTimer(event, -1);
    }

    public TimerEventData getTimer(int event, int subEvent) {
        int checkVal = validateEvent(event, subEvent);
        if ((checkVal != 0) && (checkVal != 2)) {
            Logger.warn("TimerUtil", "event validate result is " + checkVal);
            return null;
        }
        TimerEventKey key = new TimerEventKey(event, subEvent);
        if (events.containsKey(key)) {
            TimerEventData timerEventData = (TimerEventData) events.get(key);
            // An end time not after the current start means the timer runs. Time up to now is
            // added and the end time set, as a pause would, and the span restarts from now so a
            // later pause does not count it again.
            if (timerEventData.getEndTime() <= timerEventData.getStartTime()) {
                long currentTimestamp = System.currentTimeMillis();
                timerEventData.setEndTime(currentTimestamp);
                timerEventData.setDuration(timerEventData.getDuration() + currentTimestamp - timerEventData.getStartTime());
                timerEventData.setStartTime(currentTimestamp);
            }
            return timerEventData;
        }
        // Reached only when no timer exists under (event, -1). Entries of the same main event are
        // combined: durations summed, earliest first start, latest end. Sub-timers still running
        // add only their stored duration, and with no matching entries the result has duration 0,
        // first start Long.MAX_VALUE and end Long.MIN_VALUE.
        if (subEvent == -1) {
            TimerEventData timerEventData = new TimerEventData(key);
            long total = 0L;
            long minTS = Long.MAX_VALUE;
            long maxTS = Long.MIN_VALUE;

            Iterator itr = events.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                if (((TimerEventKey) entry.getKey()).getEvent() == key.getEvent()) {
                    total += ((TimerEventData) entry.getValue()).getDuration();
                    minTS = Math.min(minTS, ((TimerEventData) entry.getValue()).getFirstStartTime());
                    maxTS = Math.max(maxTS, ((TimerEventData) entry.getValue()).getEndTime());
                }
            }

            timerEventData.setDuration(total);
            timerEventData.setFirstStartTime(minTS);
            timerEventData.setEndTime(maxTS);

            return timerEventData;
        }
        // A specific sub-event with no entry yields null.
        return null;
    }

    public void startTimer(int event) {
        startTimer(event, -1);
    }

    public void startTimer(int event, int subEvent) {
        int checkVal = validateEvent(event, subEvent);
        if ((checkVal != 0) && (checkVal != 2)) {
            Logger.warn("TimerUtil", "event validate result is " + checkVal);
            return;
        }
        TimerEventKey key = new TimerEventKey(event, subEvent);
        long currentTimestamp = System.currentTimeMillis();
        // A restart keeps the accumulated duration and the old end time, so the end now lies
        // before the new start and getTimer treats the timer as running.
        if (events.containsKey(key)) {
            TimerEventData data = (TimerEventData) events.get(key);
            data.setStartTime(currentTimestamp);
        } else {
            TimerEventData data = new TimerEventData(key);
            // firstStartTime is set only here, so it marks the very first start and is what the
            // combined read takes the minimum of.
            data.setFirstStartTime(currentTimestamp);
            data.setStartTime(currentTimestamp);
            events.put(key, data);
        }
    }
}
