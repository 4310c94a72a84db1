/*
 * Process-wide download settings kept in memory only. Changing the wifi rule or the task limit
 * reruns ApkDownloadManager.schedule, so waiting tasks start at once when the change allows it.
 */
package com.tencent.tmdownloader.sdkdownload.downloadservice;

/** The download service's settings, for as long as the process lives. */
public class DownloadSetting {

    private static final DownloadSetting sInstance = new DownloadSetting();
    /**
     * volatile, because these are read and written from several threads without a lock.
     */
    private volatile boolean mIsDownloadWifiOnly = false;
    private volatile boolean mIsTaskAutoResume = true;
    /**
     * Three downloads at once by default.
     */
    private volatile int mMaxTaskNum = 3;

    public static DownloadSetting getInstance() {
        return sInstance;
    }

    public boolean isDownloadWifiOnly() {
        return mIsDownloadWifiOnly;
    }

    public void setIsDownloadWifiOnly(boolean isDownloadWifiOnly) {
        mIsDownloadWifiOnly = isDownloadWifiOnly;
        // Turning wifi-only off can start queued tasks now. Turning it on stops nothing already
        // running; it only holds back new starts.
        ApkDownloadManager.getInstance().schedule();
    }

    /** Whether the tasks that a stopped service left running start again when it comes back. */
    public boolean isTaskAutoResume() {
        return mIsTaskAutoResume;
    }

    public void setIsTaskAutoResume(boolean isTaskAutoResume) {
        mIsTaskAutoResume = isTaskAutoResume;
    }

    /** How many tasks download at once; the others wait. */
    public int getMaxTaskNum() {
        return mMaxTaskNum;
    }

    public void setMaxTaskNum(int maxTaskNum) {
        mMaxTaskNum = maxTaskNum;
        // Lowering the limit stops no running task; new starts wait until the running count falls
        // below it.
        ApkDownloadManager.getInstance().schedule();
    }
}
