/*
 * ServiceDownloadTaskManager both implements this, to hear from ApkDownloadManager, and holds one,
 * so every event passes through it before reaching its own listener.
 */
package com.tencent.tmdownloader.sdkdownload.downloadservice.taskmanager;

/** Told what happens to the download tasks, each named by its client key and URL. */
public interface IServiceDownloadTaskManagerListener {

    void OnDownloadProgressChanged(String clientKey, String url, long receiveDataLen, long totalDataLen);

    void OnDownloadStateChanged(String clientKey, String url, int state, int errorCode, String errorMsg);
}
