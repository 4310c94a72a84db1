/*
 * Holds one download's fixed inputs and its changing progress. The progress fields are volatile,
 * so a value written by one thread is seen by the threads that read it through toTaskInfo or
 * DBManager.saveTask.
 */
package com.tencent.tmdownloader.sdkdownload.downloadservice;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;

import java.net.HttpURLConnection;

/** One URL that one client downloads to one file. */
public class DownloadTask {

    public final String clientKey;
    public final String url;
    public final String savePath;
    public final String packageName;
    /** The size the file must have; 0 when the server's length decides. */
    public final long fileSize;
    /**
     * One of the TMAssistantDownloadConst.DownloadSDKTaskState_ values, which
     * ServiceDownloadTaskManager compares against.
     */
    public volatile int state;
    public volatile long receivedLen;
    /**
     * Stays -1 until a length is set; toTaskInfo and DBManager store it as it stands.
     */
    public volatile long totalLen = -1;
    /** Counts the task's starts and stops in ApkDownloadManager; a thread whose run is past ends quietly. */
    volatile int run;
    HttpURLConnection connection;

    public DownloadTask(String clientKey, String url, String savePath, String packageName, long fileSize) {
        this.clientKey = clientKey;
        this.url = url;
        this.savePath = savePath;
        this.packageName = packageName;
        this.fileSize = fileSize;
    }

    public TMAssistantDownloadTaskInfo toTaskInfo() {
        // Each volatile field is read on its own, so the snapshot can mix values from slightly
        // different moments of a running download.
        return new TMAssistantDownloadTaskInfo(url, savePath, state, receivedLen, totalLen, packageName);
    }
}
