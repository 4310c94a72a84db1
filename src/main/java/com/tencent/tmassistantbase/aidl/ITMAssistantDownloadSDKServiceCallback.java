/*
 * Carries the download service's task events back to a registered client, keyed by client key and
 * task url. Progress arrives as bytes received out of total; a state change arrives with an error
 * code and message. Stub returns itself from asBinder, so a client hands the object directly to
 * registerDownloadTaskCallback.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** How the download service tells a client about its tasks; local like the service (see ITMAssistantDownloadSDKServiceInterface). */
public interface ITMAssistantDownloadSDKServiceCallback extends IInterface {

    void OnDownloadSDKServiceTaskProgressChanged(String clientKey, String url, long receiveDataLen, long totalDataLen) throws RemoteException;

    void OnDownloadSDKServiceTaskStateChanged(String clientKey, String url, int state, int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ITMAssistantDownloadSDKServiceCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
