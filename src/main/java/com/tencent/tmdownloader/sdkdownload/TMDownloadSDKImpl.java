/*
 * Singleton facade that sends each download operation to a TMAssistantDownloadClient, looked up by
 * client key from TMAssistantDownloadManager. Most public operations come in pairs: a host variant
 * derives the key from the host package name through getHostClientKey, and an Internal variant
 * takes an explicit key. Both read the shared mHostContext, so initDownloader or
 * initDownloaderInternal must run first. When the manager returns no client, each Internal method
 * returns a fixed default instead of failing: 0, null, true, false or -1, depending on the method.
 * The start overloads fill in defaults, then funnel into the seven-argument
 * startDownloadTaskInternal under the instance lock.
 */
package com.tencent.tmdownloader.sdkdownload;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.hackinstall.InstallUtils;
import com.tencent.tmassistantbase.module.entry.ISDKDownloadInterface;
import com.tencent.tmassistantbase.module.entry.internal.ISDKDownloadInternalInterface;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadClient;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.Map;

/**
 * 下载封装类，支持多client形式
 */
public class TMDownloadSDKImpl implements ISDKDownloadInterface, ISDKDownloadInternalInterface {

    private static final String TAG = "TMDownloadSDKImpl";
    /**
     * Volatile so the double-checked locking in get cannot hand another thread a reference to a
     * partly constructed instance.
     */
    private static volatile TMDownloadSDKImpl sInstance;
    /**
     * Application context stored by the init methods; every client lookup and getHostClientKey
     * depend on it being set.
     */
    private Context mHostContext;

    private static final String QQLIVE_PKG = "com.tencent.qqlive";

    private TMDownloadSDKImpl() {}

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock keeps two racing threads from each creating one.
     */
    public static TMDownloadSDKImpl get() {
        if (sInstance == null) {
            synchronized (TMDownloadSDKImpl.class) {
                if (sInstance == null) {
                    sInstance = new TMDownloadSDKImpl();
                }
            }
        }

        return sInstance;
    }

    private String getHostClientKey() {
        // By default the key is the host package name, so each host app gets its own client.
        String ret = mHostContext.getPackageName();

        // 视频宿主使用固定的 client key
        if (QQLIVE_PKG.equals(ret)) {
            // The video host package maps to the fixed key "client"; any other package, for
            // example com.example.app, keeps its package name as the key.
            ret = "client";
        }
        return ret;
    }

    private void initDownloadClient(String clientKey) {
        // An empty or null key is rejected before any manager lookup, with only a log line and no
        // client set up.
        if (TextUtils.isEmpty(clientKey)) {
            XLog.e(TAG, "initDownloadClient return. client key is empty.");
            return;
        }

        // The returned client is discarded; only the effect of the lookup inside the manager
        // matters at init time.
        TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
    }

    public void cancelDownloadTask(String taskId)
            throws InterruptedException {
        // Cancels under the host key; if no client exists for that key, nothing happens.
        cancelDownloadTaskInternal(getHostClientKey(), taskId);
    }

    public void cancelDownloadTaskInternal(String clientKey, String taskId)
            throws InterruptedException {
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
        if (client != null) {
            client.cancelDownloadTask(taskId);
        }
    }

    public void destroy() {

        // Static call that closes services for all clients using GlobalUtil's context rather than
        // mHostContext; client keys play no part here.
        TMAssistantDownloadManager.closeAllService(GlobalUtil.getInstance().getContext());
    }

    public int getDownloadServiceVersion() {
        return getDownloadServiceVersionInternal(getHostClientKey());
    }

    public int getDownloadServiceVersionInternal(String clientKey) {
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
        // 0 is returned when no client exists for the key.
        int retVersion = 0;
        if (client != null) {
            retVersion = client.getDownloadServiceVersion();
        }
        return retVersion;
    }

    public TMAssistantDownloadTaskInfo getDownloadTaskState(String taskId)
            throws InterruptedException {
        return getDownloadTaskStateInternal(getHostClientKey() ,taskId);
    }

    public TMAssistantDownloadTaskInfo getDownloadTaskStateInternal(String clientKey, String taskId)
            throws InterruptedException {
        TMAssistantDownloadTaskInfo retTaskInfo = null;
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
        if (client != null) {
            retTaskInfo = client.getDownloadTaskState(taskId);
        }
        return retTaskInfo;
    }

    public void initDownloader(Context context) {

    	// Host-key methods read mHostContext through getHostClientKey, so initDownloader or
    	// initDownloaderInternal must run before them or they throw NullPointerException. The
    	// application context is kept so no Activity is held by the singleton.
    	mHostContext = context.getApplicationContext();
	    XLog.i(TAG, "TMDownloadSDKImpl initDownloader.. host pkg:" + mHostContext.getPackageName());
        // The host key is computed only after mHostContext is assigned. initDownloaderInternal
        // then assigns the same application context again and logs a second time.
        initDownloaderInternal(context, getHostClientKey());
    }

    public void initDownloaderInternal(Context context, String clientKey) {
        // Assigned here too so callers that use an explicit key can initialise without going
        // through initDownloader.
        mHostContext = context.getApplicationContext();
        XLog.i(TAG, "TMDownloadSDKImpl initDownloader.. host pkg:" + mHostContext.getPackageName());
        initDownloadClient(clientKey);
    }

    public boolean isAllDownloadFinished()
            throws InterruptedException {
        return isAllDownloadFinishedInternal(getHostClientKey());
    }

    public boolean isAllDownloadFinishedInternal(String clientKey) throws InterruptedException {
        // Defaults to true, so a key with no client reports all downloads finished.
        boolean ret = true;
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);

        if (client != null) {
            ret = client.isAllDownloadFinished();
        }
        return ret;
    }

    public void pauseDownloadTask(String taskId)
            throws InterruptedException {
        pauseDownloadTaskInternal(getHostClientKey(), taskId);
    }

    public void pauseDownloadTaskInternal(String clientKey, String taskId)
            throws InterruptedException {
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);

        if (client != null) {
            client.pauseDownloadTask(taskId);
        }
    }

    /**
     * Not tied to any client key; the cursor comes straight from InstallUtils.
     */
    public Cursor queryDownloadInfo() {
        return InstallUtils.queryDownloadInfoReal();
    }

    public boolean registerDownloadStateListener(IDownloadStateListener listener) {
        return registerDownloadStateListenerInternal(getHostClientKey(), listener);
    }

    public boolean registerDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener) {
        // Registration reports false when no client exists for the key.
        boolean ret = false;
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
        if (client != null) {
            ret = client.registerDownloadStateListener(listener);
        }
        return ret;
    }

    public void setDownloadSDKMaxTaskNum(int maxTaskNum)
            throws InterruptedException {
        // The limit is applied only to the host key's client, not to other clients.
        setDownloadSDKMaxTaskNumInternal(getHostClientKey(), maxTaskNum);
    }

    public void setDownloadSDKMaxTaskNumInternal(String clientKey, int maxTaskNum)
            throws InterruptedException {
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);

        if (client != null) {
            client.setDownloadSDKMaxTaskNum(maxTaskNum);
        }
    }

    public void setDownloadSDKWifiOnly(boolean isWifiOnly)
            throws InterruptedException {
        // Like the task limit, the Wi-Fi-only flag is set on the host key's client alone.
        setDownloadSDKWifiOnlyInternal(getHostClientKey(), isWifiOnly);
    }

    public void setDownloadSDKWifiOnlyInternal(String clientKey, boolean isWifiOnly)
            throws InterruptedException {
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);

        if (client != null) {
            client.setDownloadSDKWifiOnly(isWifiOnly);
        }
    }

    public int startDownloadTask(String downloadUrl, String savePath, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            // Short overloads default fileType to 1 and pass null for whichever of fileName and
            // refInfo they lack. The nested synchronized blocks re-enter the same monitor, so the
            // extra locking cannot deadlock.
            return startDownloadTask(downloadUrl, 1, savePath, null, null, extraInfo);
        }
    }

    public int startDownloadTask(String downloadUrl, String savePath, String fileName, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            return startDownloadTask(downloadUrl, 1, savePath, fileName, null, extraInfo);
        }
    }

    public int startDownloadTask(String downloadUrl, String savePath, Map refInfo, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            return startDownloadTask(downloadUrl, 1, savePath, null, refInfo, extraInfo);
        }
    }

    public int startDownloadTask(String downloadUrl, int fileType, String savePath, String fileName, Map refInfo, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            // Every host-key start path ends here and passes the key from getHostClientKey to the
            // full Internal overload.
            return startDownloadTaskInternal(getHostClientKey(), downloadUrl, fileType, savePath, fileName, refInfo, extraInfo);
        }
    }

    public int startDownloadTaskInternal(String clientKey, String downloadUrl, String savePath, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            return startDownloadTaskInternal(clientKey, downloadUrl, 1, savePath, null, null, extraInfo);
        }
    }

    public int startDownloadTaskInternal(String clientKey, String downloadUrl, String savePath, String fileName, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            return startDownloadTaskInternal(clientKey, downloadUrl, 1, savePath, fileName, null, extraInfo);
        }
    }

    public int startDownloadTaskInternal(String clientKey, String downloadUrl, String savePath, Map refInfo, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            return startDownloadTaskInternal(clientKey, downloadUrl, 1, savePath, null, refInfo, extraInfo);
        }
    }

    public int startDownloadTaskInternal(String clientKey, String downloadUrl, int fileType, String savePath, String fileName, Map refInfo, Bundle extraInfo)
            throws InterruptedException {
        synchronized (this) {
            // The lock on this serialises client lookup, receiver registration and task start
            // across all start overloads and client keys.
            TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
            //注册下载广播
            TMAssistantDownloadManager.getInstance(mHostContext).registerReceiverDownload();
            // -1 is the failure code for a missing client; otherwise the client's own return value
            // is passed through unchanged.
            if (client == null)
                return -1;
            else {
                return client.startDownloadTask(downloadUrl, fileType, savePath, fileName, refInfo, extraInfo);
            }
        }
    }

    public boolean unRegisterDownloadTaskListener(IDownloadStateListener listener) {
        // Unlike the other host-key methods, any Throwable, such as a NullPointerException from
        // calling before initialisation, is caught here. The stack trace is printed and false is
        // returned.
        try {
            return unRegisterDownloadStateListenerInternal(getHostClientKey(), listener);
        } catch (Throwable throwable) {

            throwable.printStackTrace();
        }
        return false;
    }

    public boolean unRegisterDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener) {
        // Unregistration, like registration, reports false when no client exists for the key.
        boolean ret = false;
        TMAssistantDownloadClient client = TMAssistantDownloadManager.getInstance(mHostContext).getDownloadSDKClient(clientKey);
        if (client != null) {
            ret = client.unRegisterDownloadStateListener(listener);
        }
        return ret;
    }

}
