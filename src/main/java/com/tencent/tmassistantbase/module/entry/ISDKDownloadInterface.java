/*
 * initDownloader takes the Context the module works in. The start, pause, cancel, state and
 * setting calls then act on tasks by download url. They are declared to throw
 * InterruptedException, so every caller has to catch or pass on an interrupt. The start overloads
 * differ in what they pass: a file type and name, a raw refInfo Map, or only a save path; each
 * returns an int. Listeners are added and removed as IDownloadStateListener, with a boolean
 * result.
 */
package com.tencent.tmassistantbase.module.entry;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.Map;

/** The download module as the host sees it: every call uses the host's client key. */
public interface ISDKDownloadInterface extends ISDKCommonInterface {

    void initDownloader(Context context);

    int startDownloadTask(String downloadUrl, int fileType, String savePath, String fileName, Map refInfo, Bundle extraInfo) throws InterruptedException;

    int startDownloadTask(String downloadUrl, String savePath, String fileName, Bundle extraInfo) throws InterruptedException;

    int startDownloadTask(String downloadUrl, String savePath, Bundle extraInfo) throws InterruptedException;

    int startDownloadTask(String downloadUrl, String savePath, Map refInfo, Bundle extraInfo) throws InterruptedException;

    void pauseDownloadTask(String downloadUrl) throws InterruptedException;

    void cancelDownloadTask(String downloadUrl) throws InterruptedException;

    TMAssistantDownloadTaskInfo getDownloadTaskState(String downloadUrl) throws InterruptedException;

    boolean isAllDownloadFinished() throws InterruptedException;

    void setDownloadSDKMaxTaskNum(int maxTaskNum) throws InterruptedException;

    void setDownloadSDKWifiOnly(boolean isWifiOnly) throws InterruptedException;

    boolean registerDownloadStateListener(IDownloadStateListener listener);

    boolean unRegisterDownloadTaskListener(IDownloadStateListener listener);

    int getDownloadServiceVersion();
}
