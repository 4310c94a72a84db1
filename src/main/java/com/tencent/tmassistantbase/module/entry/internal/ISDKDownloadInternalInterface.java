/*
 * Covers part of ISDKDownloadInterface, but every call takes the client key explicitly. This lets
 * several clients share the one download module while their tasks and listeners stay apart by key.
 * Only init, listener registration, state, start and pause are offered here.
 */
package com.tencent.tmassistantbase.module.entry.internal;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.Map;

/** The download module for SDK parts that keep a client key of their own. */
public interface ISDKDownloadInternalInterface {

    void initDownloaderInternal(Context context, String clientKey);

    boolean registerDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener);

    TMAssistantDownloadTaskInfo getDownloadTaskStateInternal(String clientKey, String downloadUrl) throws InterruptedException;

    int startDownloadTaskInternal(String clientKey, String downloadUrl, int fileType, String savePath, String fileName, Map refInfo, Bundle extraInfo) throws InterruptedException;

    void pauseDownloadTaskInternal(String clientKey, String downloadUrl) throws InterruptedException;
}
