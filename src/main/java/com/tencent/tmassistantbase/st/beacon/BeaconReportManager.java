/*
 * Process-wide singleton that writes each reported event and its parameters to the log, but only
 * after init has been called. Reports made earlier are dropped, not queued.
 */
package com.tencent.tmassistantbase.st.beacon;

import com.tencent.tmassistantbase.util.XLog;

import java.util.Arrays;

/**
 * The client's event reports. The analytics service they were meant for is not here, so each
 * event goes to the log once init has run.
 */
public class BeaconReportManager {
    private static final BeaconReportManager sInstance = new BeaconReportManager();
    /**
     * volatile, so an init on one thread is seen by report on another.
     */
    private volatile boolean mStarted;

    public static BeaconReportManager getInstance() {
        return sInstance;
    }

    public void init() {
        mStarted = true;
    }

    public void report(String event, String[] params) {
        if (mStarted) {
            // Arrays.toString prints a null params array as "null".
            XLog.i("BeaconReport", event + " " + Arrays.toString(params));
        }
    }
}
