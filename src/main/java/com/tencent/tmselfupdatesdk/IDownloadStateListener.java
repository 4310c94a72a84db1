/*
 * A client's download callbacks, keyed by URL alone, because the client is the one the listener
 * was registered with through registerDownloadStateListener.
 */
package com.tencent.tmselfupdatesdk;

/** Told, on the main thread, what happens to the downloads of the client it is registered with. */
public interface IDownloadStateListener {

    void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg);

    void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen);

    /** The connection to the download service is lost. */
    void onDownloadSDKServiceInvalid();
}
