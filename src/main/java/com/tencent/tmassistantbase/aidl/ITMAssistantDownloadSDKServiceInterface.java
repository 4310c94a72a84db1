/*
 * Defines the service's task operations, each tagged with the client key that tells callers apart,
 * and the Stub the service subclasses. A client gets the service from asInterface on the binder it
 * receives. It registers a callback under its key, and then starts, pauses, cancels and looks up
 * tasks by url. The service-wide settings (Wi-Fi only, auto-resume, task limit) take no client
 * key, so they apply to all clients.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.Map;

/**
 * What TMAssistantDownloadService offers its clients. The service runs in the app's own process
 * (the manifest gives it no process of its own), so its binder is always local and the Stub hands
 * out the object itself; nothing is marshalled.
 */
public interface ITMAssistantDownloadSDKServiceInterface extends IInterface {

    int getServiceVersion();

    int startDownloadTask(String clientKey, String url, int fileType, String savePath, String fileName, Map extendInfo, Bundle extraInfo);

    void pauseDownloadTask(String clientKey, String url);

    void cancelDownloadTask(String clientKey, String url);

    TMAssistantDownloadTaskInfo getDownloadTaskInfo(String clientKey, String url);

    boolean isAllDownloadFinished();

    void setServiceSetingIsDownloadWifiOnly(boolean isDownloadWifiOnly);

    void setServiceSetingIsTaskAutoResume(boolean isTaskAutoResume);

    void setServiceSetingMaxTaskNum(int maxTaskNum);

    void registerDownloadTaskCallback(String clientKey, ITMAssistantDownloadSDKServiceCallback callback);

    void unregisterDownloadTaskCallback(String clientKey, ITMAssistantDownloadSDKServiceCallback callback);

    abstract class Stub extends Binder implements ITMAssistantDownloadSDKServiceInterface {
        private static final String DESCRIPTOR = "com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface";

        public Stub() {
            // attachInterface records this object under DESCRIPTOR, which is what lets
            // queryLocalInterface in asInterface find it again.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder from onServiceConnected, or null if it is none of ours. */
        public static ITMAssistantDownloadSDKServiceInterface asInterface(IBinder binder) {
            // queryLocalInterface returns non-null only for a binder in this process that attached
            // DESCRIPTOR. A binder from another process yields null because no proxy is built for
            // it, so callers treat null as no service.
            return binder == null ? null : (ITMAssistantDownloadSDKServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
