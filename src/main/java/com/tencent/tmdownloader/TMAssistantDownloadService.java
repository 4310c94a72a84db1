/*
 * Runs an Android bound service that lets client processes drive downloads through an AIDL stub.
 * onCreate stores the context, registers the network receiver, rebuilds a
 * ServiceDownloadTaskManager from the waiting and downloading tasks kept in DBManager, and sets
 * this service as its listener. Binder calls pass through to that manager or to process-wide
 * singletons. Client callbacks sit in a RemoteCallbackList, and a side map records each callback's
 * clientKey. The listener methods send progress and state changes only to callbacks whose key
 * matches. onDestroy undoes this setup and nulls the manager, so later binder calls get null
 * results or failure codes.
 */
package com.tencent.tmdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceCallback;
import com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.engine.GetConfigEngine;
import com.tencent.tmassistantbase.network.NetworkMonitorReceiver;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.sdkdownload.downloadservice.ApkDownloadManager;
import com.tencent.tmdownloader.sdkdownload.downloadservice.DownloadSetting;
import com.tencent.tmdownloader.sdkdownload.downloadservice.taskmanager.IServiceDownloadTaskManagerListener;
import com.tencent.tmdownloader.sdkdownload.downloadservice.taskmanager.ServiceDownloadTaskManager;
import com.tencent.tmdownloader.sdkdownload.logreport.AppInstallReportReceiver;
import com.tencent.tmdownloader.sdkdownload.logreport.LogReportManager;
import com.tencent.tmdownloader.sdkdownload.storage.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TMAssistantDownloadService extends Service implements IServiceDownloadTaskManagerListener {
    /**
     * The single binder instance that onBind returns to every client, whatever the intent.
     */
    protected final TMAssistantDownloadSDKServiceImpl downloadSDKServiceImpl;
    /**
     * Holds client callbacks and also serves as the lock for mCallbackHashMap updates and for both
     * broadcast loops.
     */
    protected final RemoteCallbackList mCallbacks;
    /**
     * Maps each registered callback object to its clientKey so broadcasts can filter by key;
     * entries are added and removed only under the mCallbacks lock.
     */
    protected final HashMap mCallbackHashMap;
    /**
     * Null before onCreate and after onDestroy, which is why every binder method reads it into a
     * local and checks for null before use.
     */
    ServiceDownloadTaskManager mServiceDownloadTaskManager;
    protected static final String TAG = "TMSelfUpdate_TMAssistantDownloadService";
    /**
     * Lazy-registration flags set by the first startDownloadTask and reset in onDestroy, so each
     * service lifetime registers at most once.
     */
    protected boolean registerApkDownloadManagerListener;
    protected boolean registerReportReceiver;

    protected class TMAssistantDownloadSDKServiceImpl extends ITMAssistantDownloadSDKServiceInterface.Stub {

        TMAssistantDownloadSDKServiceImpl() {
            super();
        }

        /**
         * Does nothing beyond logging when no task manager exists.
         */
        public void cancelDownloadTask(String clientKey, String url) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "clientkey:" + clientKey + ",url:" + url);
            ServiceDownloadTaskManager taskManager = mServiceDownloadTaskManager;
            if (taskManager != null) {
                taskManager.cancelDownload(clientKey, url);
                TMLog.i(TAG, "cancelDownload");
            }
            TMLog.i(TAG, "exit");
        }

        /**
         * Returns null when there is no manager; otherwise it passes on whatever the manager
         * returns, which can itself be null.
         */
        public TMAssistantDownloadTaskInfo getDownloadTaskInfo(String clientKey, String url) {
            TMAssistantDownloadTaskInfo taskInfo;
            TMLog.i(TAG, "enter");
            ServiceDownloadTaskManager taskManager = mServiceDownloadTaskManager;
            if (taskManager != null) {
                taskInfo = taskManager.getDownloadTaskInfo(clientKey, url);
                TMLog.i(TAG, "returnValue: " + taskInfo);
                TMLog.i(TAG, "exit");
                return taskInfo;
            } else {
                TMLog.i(TAG, "mServiceDownloadTaskManager == null");
                taskInfo = null;
            }
            TMLog.i(TAG, "returnValue: null");
            TMLog.i(TAG, "exit");
            return taskInfo;
        }

        /**
         * Fixed protocol version reported to clients.
         */
        public int getServiceVersion() {
            TMLog.i(TAG, "returnValue: 1");
            return 1;
        }

        public boolean isAllDownloadFinished() {
            TMLog.i(TAG, "enter");
            // Asks the ApkDownloadManager singleton instead of the task manager, so this answers
            // even while mServiceDownloadTaskManager is null.
            boolean allDownloadFinished = ApkDownloadManager.getInstance().isAllDownloadFinished();
            TMLog.i(TAG, "returnValue: " + allDownloadFinished);
            TMLog.i(TAG, "exit");
            return allDownloadFinished;
        }

        public void pauseDownloadTask(String clientKey, String url) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "clientkey:" + clientKey + ",url:" + url);
            // Any exception from pauseDownload is caught and logged here, so it never reaches the
            // calling client.
            try {
                ServiceDownloadTaskManager taskManager = mServiceDownloadTaskManager;
                if (taskManager != null) {
                    mServiceDownloadTaskManager.pauseDownload(clientKey, url);
                    TMLog.i(TAG, "pauseDownload");
                }
            } catch (Exception exception) {
                TMLog.e(TAG, "exception: ", exception);
                exception.printStackTrace();
            }
            TMLog.i(TAG, "exit");
        }

        public void registerDownloadTaskCallback(String clientKey, ITMAssistantDownloadSDKServiceCallback callback) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "clientKey:" + clientKey);
            // A null key or callback is silently ignored. If the same callback is registered again
            // under another key, put overwrites the entry, and the callback then hears only events
            // for the latest key.
            if (clientKey != null && callback != null) {
                mCallbacks.register(callback);
                TMLog.i(TAG, "register callback");
                // The map is written under the same lock the broadcasts hold, so a broadcast never
                // reads it mid-update.
                synchronized (mCallbacks) {
                    mCallbackHashMap.put(callback, clientKey);
                }
            }
            TMLog.i(TAG, "exit");
        }

        public void setServiceSetingIsDownloadWifiOnly(boolean isDownloadWifiOnly) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "isDownloadWifiOnly: " + isDownloadWifiOnly);
            // These settings go to the DownloadSetting singleton, so they apply to the whole
            // process, not just the calling client.
            DownloadSetting.getInstance().setIsDownloadWifiOnly(isDownloadWifiOnly);
            TMLog.i(TAG, "exit");
        }

        public void setServiceSetingIsTaskAutoResume(boolean isTaskAutoResume) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "isTaskAutoResume: " + isTaskAutoResume);
            DownloadSetting.getInstance().setIsTaskAutoResume(isTaskAutoResume);
            TMLog.i(TAG, "exit");
        }

        public void setServiceSetingMaxTaskNum(int maxTaskNum) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "maxTaskNum: " + maxTaskNum);
            DownloadSetting.getInstance().setMaxTaskNum(maxTaskNum);
            TMLog.i(TAG, "exit");
        }

        public int startDownloadTask(String clientKey, String url, int fileType, String savePath, String fileName, Map extendInfo, Bundle extraInfo) {
            // Registration with ApkDownloadManager happens only when a manager exists; if it is
            // null, the flag stays false and the next call tries again.
            if (!registerApkDownloadManagerListener && mServiceDownloadTaskManager != null) {
                mServiceDownloadTaskManager.registerApkDownloadManagerListener();
                registerApkDownloadManagerListener = true;
            }
            // The install report receiver is registered on the first start request whether or not
            // a manager exists.
            if (!registerReportReceiver) {
                AppInstallReportReceiver.getInstance().registerReceiver();
                registerReportReceiver = true;
            }
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "clientkey:" + clientKey + ",url:" + url + ",manager:" + mServiceDownloadTaskManager + ",fileName:" + fileName);
            int taskState;
            ServiceDownloadTaskManager taskManager = mServiceDownloadTaskManager;
            if (taskManager != null) {
                // The clientKey and url pair is saved through DBManager before the start request
                // is passed on, and the manager's state code is returned unchanged.
                DBManager.getInstance().saveClientInfo(clientKey, url);
                taskState = mServiceDownloadTaskManager.startDownload(clientKey, url, fileType, savePath, fileName, extendInfo, extraInfo);
                TMLog.i(TAG, "returnValue: " + taskState);
                TMLog.i(TAG, "exit");
                return taskState;
            } else {
                // Without a manager, the parameters-invalid start failure code is returned and
                // nothing is saved.
                taskState = TMAssistantDownloadConst.DownloadSDK_START_FAILED_PARAMETERS_INVALID;
                TMLog.i(TAG, "returnValue: TMAssistantDownloadErrorCode.DownloadSDK_START_FAILED_PARAMETERS_INVALID");
            }
            TMLog.i(TAG, "exit");
            return taskState;
        }

        public void unregisterDownloadTaskCallback(String clientKey, ITMAssistantDownloadSDKServiceCallback callback) {
            TMLog.i(TAG, "enter");
            TMLog.i(TAG, "clientKey:" + clientKey);
            // Mirrors registration: the callback leaves both the RemoteCallbackList and the key
            // map.
            if (clientKey != null && callback != null) {
                mCallbacks.unregister(callback);
                TMLog.i(TAG, "unregister callback");
                synchronized (mCallbacks) {
                    mCallbackHashMap.remove(callback);
                }
            }
            TMLog.i(TAG, "exit");
        }
    }


    public TMAssistantDownloadService() {
        downloadSDKServiceImpl = new TMAssistantDownloadSDKServiceImpl();
        mCallbacks = new RemoteCallbackList();
        mCallbackHashMap = new HashMap();
        mServiceDownloadTaskManager = null;
        registerApkDownloadManagerListener = false;
        registerReportReceiver = false;
    }

    /**
     * Holding the mCallbacks lock across the whole broadcast keeps this loop and
     * OnDownloadStateChanged from calling beginBroadcast at the same time. Example: callbacks
     * registered under keys "A" and "B" with a progress event for "A" means only the first is
     * called.
     */
    public void OnDownloadProgressChanged(String clientKey, String url, long receiveDataLen,
                                          long totalDataLen) {
        synchronized (mCallbacks) {
            try {
                int count = mCallbacks.beginBroadcast();
                for (int j = 0; j < count; j++) {
                    try {
                        ITMAssistantDownloadSDKServiceCallback callback =
                        (ITMAssistantDownloadSDKServiceCallback)
                                mCallbacks.getBroadcastItem(j);
                        String callBackKey =
                                (String)mCallbackHashMap.get(callback);
                        if (callBackKey == null || !callBackKey.equals(clientKey))
                            continue;
                        callback.OnDownloadSDKServiceTaskProgressChanged(clientKey, url,
                                receiveDataLen, totalDataLen);
                    } catch (RemoteException e) {
                        TMLog.e(TAG, "exception: ", e);
                    }
                }
                mCallbacks.finishBroadcast();
            } catch (Throwable e) {
                Log.e(TAG, "exception: ", e);
            }
        }
        TMLog.i(TAG, "exit");
    }

    /**
     * Same filtered broadcast as the progress method, carrying the state, error code and message.
     */
    public void OnDownloadStateChanged(String clientKey, String url, int downloadState,
                                       int errorCode, String errorMsg) {
        synchronized (mCallbacks) {
            try {
                int count = mCallbacks.beginBroadcast();
                for (int j = 0; j < count; j++) {
                    try {
                        ITMAssistantDownloadSDKServiceCallback callback =
                        (ITMAssistantDownloadSDKServiceCallback)
                                mCallbacks.getBroadcastItem(j);
                        String callBackKey =
                                (String)mCallbackHashMap.get(callback);
                        if (callBackKey == null || !callBackKey.equals(clientKey))
                            continue;
                        callback.OnDownloadSDKServiceTaskStateChanged(clientKey, url,
                                downloadState, errorCode, errorMsg);
                    } catch (RemoteException e) {
                        Log.e(TAG, "exception: ", e);
                    }
                }
                mCallbacks.finishBroadcast();
            } catch (Throwable e) {
                TMLog.e(TAG, "exception: ", e);
            }
        }
        TMLog.i(TAG, "exit");
    }


    /**
     * Every bind gets the same stub, so all clients share one callback list and one task manager.
     */
    public IBinder onBind(Intent intent) {
        TMLog.i(TAG, "enter");
        TMLog.i(TAG, "intent:" + intent);
        TMLog.i(TAG, "returnValue: " + downloadSDKServiceImpl);
        TMLog.i(TAG, "exit");
        return downloadSDKServiceImpl;
    }

    /**
     * The context is stored first, before any of the singletons below are touched.
     */
    public void onCreate()
    {
        TMLog.i(TAG, "enter");
        super.onCreate();
        GlobalUtil.getInstance().setContext(this);
        NetworkMonitorReceiver.getInstance().registerReceiver();
        // Only tasks in the waiting or downloading state are loaded, and they seed the new
        // manager.
        ArrayList taskList = DBManager.getInstance().queryWaitingAndDownloadingTaskList();
        mServiceDownloadTaskManager = new ServiceDownloadTaskManager(taskList);
        // From here on, the manager can call the two broadcast methods above.
        mServiceDownloadTaskManager.setListener(this);
        ApkDownloadManager.getInstance().init();
        GetConfigEngine.getInstance().sendRequest();
        // Report pending logs after a short delay.
        (new Thread(new Runnable() {

            // Runs on its own thread so onCreate is not blocked for the 10 second wait. An
            // interrupt only logs and sends the report early.
            public void run() {
                try {
                    Thread.sleep(10000L);
                }
                catch (InterruptedException e)
                {
                    TMLog.w(TMAssistantDownloadService.TAG, "exception:", e);
                    e.printStackTrace();
                }
                LogReportManager.getInstance().reportLog();
            }
        }
                )).start();
        TMLog.i(TAG, "exit");
    }

    /**
     * The listener is unregistered and the manager nulled, and both flags are reset, so a
     * recreated service registers again on its first start request.
     */
    public void onDestroy() {
        TMLog.i(TAG, "enter");
        super.onDestroy();
        ApkDownloadManager.getInstance().uninit();
        LogReportManager.getInstance().cancelReport();
        LogReportManager.getInstance().destory();
        // Dereferences the manager without a null check, so this depends on onCreate having set
        // it.
        mServiceDownloadTaskManager.unRegisterApkDownloadManagerListener();
        mServiceDownloadTaskManager.setListener(null);
        mServiceDownloadTaskManager = null;
        registerApkDownloadManagerListener = false;
        NetworkMonitorReceiver.getInstance().unregisterReceiver();
        AppInstallReportReceiver.getInstance().unregisterReceiver();
        GlobalUtil.getInstance().destroy();
        registerReportReceiver = false;
        // Blocks the calling thread for 300 ms after teardown.
        SystemClock.sleep(300L);
        TMLog.i(TAG, "exit");
    }

    /**
     * START_NOT_STICKY means the system will not recreate the service after killing it unless
     * start intents are pending; binding is what keeps it running.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public boolean onUnbind(Intent intent) {
        TMLog.i(TAG, "enter");
        TMLog.i(TAG, "intent:" + intent);
        // Returns the base Service value, which is false by default, so onRebind is not requested.
        boolean returnValue = super.onUnbind(intent);
        TMLog.i(TAG, "returnValue: " + returnValue);
        TMLog.i(TAG, "exit");
        return returnValue;
    }
}
