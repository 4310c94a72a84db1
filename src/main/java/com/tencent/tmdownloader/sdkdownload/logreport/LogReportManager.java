/*
 * A lazily created singleton that queues report lines, writes them to TMLog when reportLog runs
 * and then drops them, unless cancelReport ran first.
 */
package com.tencent.tmdownloader.sdkdownload.logreport;

import com.tencent.tmassistantbase.util.TMLog;

import java.util.ArrayList;

/**
 * Gathers the download service's report lines and reports them a while after the service starts.
 * No file names a report server, so they are reported to the log.
 */
public class LogReportManager {

    private static final String TAG = "LogReportManager";
    private static LogReportManager sInstance;
    private final ArrayList<String> mPending = new ArrayList<>();
    /**
     * Once set, reportLog writes nothing more for this instance, while addReport still queues
     * lines.
     */
    private boolean mCancelled;

    public static synchronized LogReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogReportManager();
        }
        return sInstance;
    }

    public synchronized void addReport(String line) {
        mPending.add(line);
    }

    public synchronized void reportLog() {
        if (!mCancelled) {
            for (String line : mPending) {
                TMLog.i(TAG, "report: " + line);
            }
            // Cleared after logging, so each line is reported only once.
            mPending.clear();
        }
    }

    /** The report due after the service's start is not made. */
    public synchronized void cancelReport() {
        mCancelled = true;
    }

    /**
     * Drops the singleton under the class lock that getInstance uses, so the next getInstance
     * builds a fresh instance with an empty queue and no cancel flag; callers holding the old one
     * can still use it.
     */
    public void destory() {
        synchronized (LogReportManager.class) {
            sInstance = null;
        }
    }
}
