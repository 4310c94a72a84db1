/*
 * Answers the app-store interface with local means only: the installed store app's version from
 * PackageManager, fixed false or null for state and file support, and explicit intents for its
 * pages. Each page call builds a VIEW intent that carries the page name and the caller's app
 * fields as extras. startStore then pins the intent to the store package and starts it from any
 * context, logging instead of throwing when nothing can handle it. Listeners are kept in a list
 * without duplicates.
 */
package com.tencent.tmdownloader.yybdownload;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.tmassistantbase.module.entry.IYYBDownloadInterface;
import com.tencent.tmassistantbase.util.XLog;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-store module: opens the store app's pages by intents to its package. No channel to the
 * store app carries task states or file downloads here, so those are answered as unsupported.
 */
public class TMYYBDownload implements IYYBDownloadInterface {
    public static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String TAG = "TMYYBDownload";
    private static final TMYYBDownload sInstance = new TMYYBDownload();
    /**
     * Copy-on-write, so registering and unregistering from any thread needs no lock.
     */
    private final CopyOnWriteArrayList<ITMAssistantCallBackListener> mListeners = new CopyOnWriteArrayList<>();

    public static TMYYBDownload get() {
        return sInstance;
    }

    /** The store app's version code; 0 when it is not installed. */
    @Override
    public int initTMAssistantCallYYBApi(Context context) {
        try {
            // PackageManager throws NameNotFoundException when the package is not installed; that
            // case is caught below.
            return context.getPackageManager().getPackageInfo(YYB_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean isYYBSupportInstallStateCallback() {
        return false;
    }

    @Override
    public boolean isYYBSupportFileDownload() {
        return false;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String downloadUrl) {
        return null;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct downloadParam) {
        return null;
    }

    @Override
    public boolean registerCallYYBListener(ITMAssistantCallBackListener callback) {
        // A null listener is refused, and addIfAbsent makes a second registration of the same one
        // return false.
        return callback != null && mListeners.addIfAbsent(callback);
    }

    @Override
    public boolean unregisterCallYYBListener(ITMAssistantCallBackListener callback) {
        // False when the listener was not registered.
        return mListeners.remove(callback);
    }

    @Override
    public void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene) {
        // downloadParam must not be null: storeIntent reads its fields.
        startStore(context, storeIntent("downloadlist", downloadParam, isResume, isRemind, reportScene));
    }

    @Override
    public void startToAppDetail(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene) {
        startStore(context, storeIntent("appdetail", downloadParam, isResume, isRemind, reportScene)
                .setData(Uri.parse("market://details?id=" + downloadParam.taskPackageName)));
    }

    @Override
    public void startToWebView(Context context, String url) {
        // Pinned to the store package by startStore, so the URL opens in the store app and not in
        // a browser.
        startStore(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void startDownloadFileByYYB(String taskName, Map<String, String> cookie) {
        XLog.e(TAG, "the store app downloads no files here: " + taskName);
    }

    @Override
    public void pauseFileDownload(String url) {
        XLog.e(TAG, "the store app downloads no files here: " + url);
    }

    private static Intent storeIntent(String page, TMAssistantCallYYBParamStruct param, boolean isResume, boolean isRemind, int reportScene) {
        // Extras: the page name, then the app's package, version, channel and scene, then the
        // caller's flags and report scene.
        return new Intent(Intent.ACTION_VIEW).putExtra("page", page).putExtra("packageName", param.taskPackageName)
                .putExtra("versionCode", param.taskVersion).putExtra("channelId", param.channelId).putExtra("via", param.via)
                .putExtra("isResume", isResume).putExtra("isRemind", isRemind).putExtra("reportScene", reportScene);
    }

    private static void startStore(Context context, Intent intent) {
        // setPackage makes the intent explicit to the store app. FLAG_ACTIVITY_NEW_TASK is needed
        // because the context may not be an activity, for example an application context.
        intent.setPackage(YYB_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            XLog.e(TAG, "the store app is not installed: " + intent);
        }
    }
}
