/*
 * Binds to the download service for one client key and forwards start, pause, cancel, query and
 * setting calls to it. It relays the service's progress and state callbacks to the registered
 * listeners. mService is shared state guarded by this object's monitor: onServiceConnected sets it
 * and wakes waiters, while onServiceDisconnected and unInit clear it. initTMAssistantDownloadSDK
 * must run first; until then mBound is false and every call returns at once without a service.
 */
package com.tencent.tmdownloader.sdkdownload.downloadclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceCallback;
import com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.TMAssistantDownloadService;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One client key's link to TMAssistantDownloadService: calls go to the service under the key, and
 * the service's callbacks for the key reach the registered listeners on the main thread. A call
 * made before the service is bound waits for it up to ten seconds, except on the main thread,
 * where the binding is delivered; there it gets -1, null or nothing done.
 */
public class TMAssistantDownloadClient {

    private static final String TAG = "TMAssistantDownloadClient";
    /**
     * Upper bound on one wait for the connection. When it runs out, the call goes on with whatever
     * mService holds, possibly null.
     */
    private static final long CONNECT_WAIT_MS = 10000;
    private final Context mContext;
    private final String mClientKey;
    /**
     * Progress and state events are posted here, so those listener calls always run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the callback loops can iterate while other threads add or remove
     * listeners.
     */
    private final CopyOnWriteArrayList<IDownloadStateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this. Null until connected, and again after a disconnect or unInit.
     */
    private ITMAssistantDownloadSDKServiceInterface mService;
    private boolean mBound;

    /**
     * Runs on binder threads. The clientKey argument is not checked, since this callback is
     * registered only under mClientKey.
     */
    private final ITMAssistantDownloadSDKServiceCallback mCallback = new ITMAssistantDownloadSDKServiceCallback.Stub() {
        @Override
        public void OnDownloadSDKServiceTaskProgressChanged(String clientKey, String url, long receiveDataLen, long totalDataLen) {
            mMainHandler.post(() -> {
                for (IDownloadStateListener listener : mListeners) {
                    listener.onDownloadProgressChanged(url, receiveDataLen, totalDataLen);
                }
            });
        }

        @Override
        public void OnDownloadSDKServiceTaskStateChanged(String clientKey, String url, int state, int errorCode, String errorMsg) {
            mMainHandler.post(() -> {
                for (IDownloadStateListener listener : mListeners) {
                    listener.onDownloadStateChanged(url, state, errorCode, errorMsg);
                }
            });
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface gives the local object when the service is in this process, otherwise a
            // proxy.
            ITMAssistantDownloadSDKServiceInterface service = ITMAssistantDownloadSDKServiceInterface.Stub.asInterface(binder);
            XLog.i(TAG, mClientKey + " connected to " + service);
            if (service != null) {
                // The callback is registered before mService is published, so a thread woken by
                // notifyAll already has callbacks in place.
                service.registerDownloadTaskCallback(mClientKey, mCallback);
            }
            // notifyAll wakes every thread blocked in service(), even when the service is null, so
            // they return without waiting out the timeout.
            synchronized (TMAssistantDownloadClient.this) {
                mService = service;
                TMAssistantDownloadClient.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (TMAssistantDownloadClient.this) {
                // mBound stays true, so from now on a call off the main thread waits up to ten
                // seconds for a reconnect before getting null.
                mService = null;
            }
            // Listeners are told directly, on the thread delivering the disconnect, not through
            // mMainHandler.
            for (IDownloadStateListener listener : mListeners) {
                listener.onDownloadSDKServiceInvalid();
            }
        }
    };

    public TMAssistantDownloadClient(Context context, String clientKey) {
        mContext = context;
        mClientKey = clientKey;
    }

    public synchronized boolean initTMAssistantDownloadSDK() {
        // The connection arrives later through mConnection; this returns only whether the bind
        // request was accepted.
        mBound = mContext.bindService(new Intent(mContext, TMAssistantDownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
        return mBound;
    }

    public synchronized void unInitTMAssistantDownloadSDK() {
        if (mService != null) {
            // Unregistered first, so the service stops calling back before the binding is dropped.
            mService.unregisterDownloadTaskCallback(mClientKey, mCallback);
            mService = null;
        }
        if (mBound) {
            // Uses the same connection object that was bound. unbindService does not call
            // onServiceDisconnected, so listeners are not told.
            mContext.unbindService(mConnection);
            mBound = false;
        }
    }

    private synchronized ITMAssistantDownloadSDKServiceInterface service() throws InterruptedException {
        // Waits only while a bind is pending and the caller is off the main thread.
        // onServiceConnected is delivered on the main thread, so waiting there would always time
        // out. wait releases the monitor so onServiceConnected can enter.
        if (mService == null && mBound && Looper.myLooper() != Looper.getMainLooper()) {
            // A single wait: a notifyAll, a spurious wakeup or the ten-second timeout each end it,
            // and the caller then takes whatever mService holds.
            wait(CONNECT_WAIT_MS);
        }
        return mService;
    }

    public int startDownloadTask(String url, int fileType, String savePath, String fileName, Map refInfo, Bundle extraInfo) throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        // Returns -1 without a service; otherwise it returns the service's own start result.
        return service == null ? -1 : service.startDownloadTask(mClientKey, url, fileType, savePath, fileName, refInfo, extraInfo);
    }

    public void pauseDownloadTask(String url) throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        if (service != null) {
            service.pauseDownloadTask(mClientKey, url);
        }
    }

    public void cancelDownloadTask(String url) throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        if (service != null) {
            service.cancelDownloadTask(mClientKey, url);
        }
    }

    public TMAssistantDownloadTaskInfo getDownloadTaskState(String url) throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        return service == null ? null : service.getDownloadTaskInfo(mClientKey, url);
    }

    public boolean isAllDownloadFinished() throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        // With no service this returns true.
        return service == null || service.isAllDownloadFinished();
    }

    public void setDownloadSDKMaxTaskNum(int maxTaskNum) throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        if (service != null) {
            service.setServiceSetingMaxTaskNum(maxTaskNum);
        }
    }

    public void setDownloadSDKWifiOnly(boolean isWifiOnly) throws InterruptedException {
        ITMAssistantDownloadSDKServiceInterface service = service();
        if (service != null) {
            service.setServiceSetingIsDownloadWifiOnly(isWifiOnly);
        }
    }

    /** 0 when the service is not bound. */
    public int getDownloadServiceVersion() {
        try {
            ITMAssistantDownloadSDKServiceInterface service = service();
            return service == null ? 0 : service.getServiceVersion();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for the caller to see.
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    public boolean registerDownloadStateListener(IDownloadStateListener listener) {
        if (listener == null) {
            return false;
        }
        // addIfAbsent keeps duplicates out, so a listener gets each event once; true is returned
        // even when it was already present.
        mListeners.addIfAbsent(listener);
        return true;
    }

    public boolean unRegisterDownloadStateListener(IDownloadStateListener listener) {
        // True only when the listener had been registered.
        return mListeners.remove(listener);
    }
}
