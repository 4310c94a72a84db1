/*
 * Keeps one DownloadTask per client key and URL in memory, fills gaps from DBManager and drives
 * the tasks through ApkDownloadManager. Client calls (start, pause, cancel, query) and the
 * download callbacks meet on this object's lock, so the map changes only under it. Each state
 * change is written to, or removed from, DBManager before the outer listener hears of it, so a
 * listener that reads the store sees the new row. registerApkDownloadManagerListener must run once
 * after construction; until then the restored tasks sit in the map without being resumed or
 * paused.
 */
package com.tencent.tmdownloader.sdkdownload.downloadservice.taskmanager;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.sdkdownload.downloadservice.ApkDownloadManager;
import com.tencent.tmdownloader.sdkdownload.downloadservice.DownloadSetting;
import com.tencent.tmdownloader.sdkdownload.downloadservice.DownloadTask;
import com.tencent.tmdownloader.sdkdownload.storage.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The service's tasks, one for each client key and URL: starts, pauses and cancels them on
 * ApkDownloadManager, keeps them in DBManager and passes what happens to them on to its listener.
 */
public class ServiceDownloadTaskManager implements IServiceDownloadTaskManagerListener {

    /**
     * Keyed by key(clientKey, url), so a client can hold only one task per URL.
     */
    private final HashMap<String, DownloadTask> mTasks = new HashMap<>();
    /**
     * Held only until registerApkDownloadManagerListener has handled it.
     */
    private final ArrayList<DownloadTask> mRestoredTasks;
    /**
     * Read once into a local in each callback, so a concurrent setListener(null) cannot null it
     * between the check and the call.
     */
    private volatile IServiceDownloadTaskManagerListener mListener;

    /** restoredTasks: the tasks that were waiting or downloading when the service last stopped. */
    public ServiceDownloadTaskManager(ArrayList<DownloadTask> restoredTasks) {
        mRestoredTasks = restoredTasks;
        for (DownloadTask task : restoredTasks) {
            mTasks.put(key(task.clientKey, task.url), task);
        }
    }

    public void setListener(IServiceDownloadTaskManagerListener listener) {
        mListener = listener;
    }

    /** Joins ApkDownloadManager; the restored tasks then start again, or are paused when DownloadSetting says no auto resume. */
    public synchronized void registerApkDownloadManagerListener() {
        ApkDownloadManager.getInstance().setListener(this);
        for (DownloadTask task : mRestoredTasks) {
            // The setting is read again for every task.
            if (DownloadSetting.getInstance().isTaskAutoResume()) {
                ApkDownloadManager.getInstance().add(task);
            } else {
                // stop tells ApkDownloadManager and then reports PAUSED through
                // OnDownloadStateChanged, which saves the task's row and informs the listener.
                stop(task, TMAssistantDownloadConst.DownloadSDKTaskState_PAUSED);
            }
        }
        // Emptied so that a second registration does not start or pause the same tasks again.
        mRestoredTasks.clear();
    }

    public void unRegisterApkDownloadManagerListener() {
        ApkDownloadManager.getInstance().setListener(null);
    }

    /**
     * savePath is the file, or with a fileName its folder; a savePath that is no absolute path (a
     * MIME type, say) or none leaves the folder to the service. extraInfo may hold the package
     * name and the file's size (TMAssistantDownloadConst). fileType and extendInfo are not used.
     * Returns 3 for a missing key or a URL that is not http(s), 4 when the file is already there.
     */
    public synchronized int startDownload(String clientKey, String url, int fileType, String savePath, String fileName, Map extendInfo, Bundle extraInfo) {
        if (TextUtils.isEmpty(clientKey) || url == null || !url.matches("(?i)https?://.+")) {
            return TMAssistantDownloadConst.DownloadSDK_START_FAILED_PARAMETERS_INVALID;
        }
        DownloadTask task = getTask(clientKey, url);
        if (task == null) {
            // With no extras, getString gives null and getLong gives 0, so the package is unknown
            // and the server's length decides the size.
            Bundle extra = extraInfo == null ? Bundle.EMPTY : extraInfo;
            task = new DownloadTask(clientKey, url, savePath(clientKey, url, savePath, fileName),
                    extra.getString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME), extra.getLong(TMAssistantDownloadConst.PARAM_FILE_SIZE));
            mTasks.put(key(clientKey, url), task);
            new File(task.savePath).delete(); // a new task starts from nothing; only its own bytes are resumed
        } else if (task.state == TMAssistantDownloadConst.DownloadSDKTaskState_SUCCEED && new File(task.savePath).exists()) {
            return TMAssistantDownloadConst.DownloadSDK_START_FILE_EXISTED;
        } else if (task.state == TMAssistantDownloadConst.DownloadSDKTaskState_WAITING || task.state == TMAssistantDownloadConst.DownloadSDKTaskState_DOWNLOADING) {
            return TMAssistantDownloadConst.DownloadSDK_START_SUCCESS;
        }
        // Reached by new tasks and by every other state that the checks above let through.
        ApkDownloadManager.getInstance().add(task);
        return TMAssistantDownloadConst.DownloadSDK_START_SUCCESS;
    }

    public synchronized void pauseDownload(String clientKey, String url) {
        DownloadTask task = getTask(clientKey, url);
        // Calls for unknown tasks, or for tasks in any other state, do nothing.
        if (task != null && (task.state == TMAssistantDownloadConst.DownloadSDKTaskState_WAITING || task.state == TMAssistantDownloadConst.DownloadSDKTaskState_DOWNLOADING)) {
            stop(task, TMAssistantDownloadConst.DownloadSDKTaskState_PAUSED);
        }
    }

    /** Stops the task and deletes it with its file. */
    public synchronized void cancelDownload(String clientKey, String url) {
        DownloadTask task = getTask(clientKey, url);
        if (task != null) {
            // stop's DELETE report removes the DB row, so after this getTask finds the task
            // neither in memory nor in DBManager.
            mTasks.remove(key(clientKey, url));
            stop(task, TMAssistantDownloadConst.DownloadSDKTaskState_DELETE);
            // The file is removed only after the download has been told to stop.
            new File(task.savePath).delete();
        }
    }

    public synchronized TMAssistantDownloadTaskInfo getDownloadTaskInfo(String clientKey, String url) {
        DownloadTask task = getTask(clientKey, url);
        // Null when neither memory nor DBManager knows the task.
        return task == null ? null : task.toTaskInfo();
    }

    @Override
    public void OnDownloadProgressChanged(String clientKey, String url, long receiveDataLen, long totalDataLen) {
        IServiceDownloadTaskManagerListener listener = mListener;
        if (listener != null) {
            listener.OnDownloadProgressChanged(clientKey, url, receiveDataLen, totalDataLen);
        }
    }

    @Override
    public void OnDownloadStateChanged(String clientKey, String url, int state, int errorCode, String errorMsg) {
        DownloadTask task;
        // Only the map read holds the lock. When ApkDownloadManager calls in, the DB write and the
        // listener call run outside it; when the call comes from stop, the caller's lock is
        // already held.
        synchronized (this) {
            task = mTasks.get(key(clientKey, url));
        }
        // A DELETE removes the row even when the task is not in memory. Other states are stored
        // only for tasks the map knows.
        if (state == TMAssistantDownloadConst.DownloadSDKTaskState_DELETE) {
            DBManager.getInstance().deleteTask(clientKey, url);
        } else if (task != null) {
            DBManager.getInstance().saveTask(task);
        }
        IServiceDownloadTaskManagerListener listener = mListener;
        if (listener != null) {
            listener.OnDownloadStateChanged(clientKey, url, state, errorCode, errorMsg);
        }
    }

    private void stop(DownloadTask task, int state) {
        ApkDownloadManager.getInstance().stop(task, state);
        OnDownloadStateChanged(task.clientKey, task.url, state, 0, null);
    }

    /** The task in memory, else the one DBManager kept from an earlier run of the service. */
    private DownloadTask getTask(String clientKey, String url) {
        DownloadTask task = mTasks.get(key(clientKey, url));
        // DBManager is asked only with both parts present.
        if (task == null && clientKey != null && url != null) {
            task = DBManager.getInstance().queryTask(clientKey, url);
            if (task != null) {
                // Cached, so later lookups of the same task skip the database.
                mTasks.put(key(clientKey, url), task);
            }
        }
        return task;
    }

    private static String savePath(String clientKey, String url, String savePath, String fileName) {
        // Only a value starting with "/" counts as a path. "/sdcard/a.apk" with no fileName is
        // used as is; "/sdcard/dl" with "x.apk" gives "/sdcard/dl/x.apk".
        boolean pathGiven = savePath != null && savePath.startsWith("/");
        if (pathGiven && fileName == null) {
            return savePath;
        }
        File dir = pathGiven ? new File(savePath) : new File(GlobalUtil.getInstance().getContext().getFilesDir(), "tmassistant");
        String name = fileName != null ? fileName : Integer.toHexString((clientKey + url).hashCode()) + "_" + Uri.parse(url).getLastPathSegment();
        return new File(dir, name).getPath();
    }

    private static String key(String clientKey, String url) {
        // The newline keeps ("a","bc") and ("ab","c") on different keys, as long as neither part
        // itself holds a newline.
        return clientKey + "\n" + url;
    }
}
