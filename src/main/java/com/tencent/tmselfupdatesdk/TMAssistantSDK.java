/*
 * Declares, without bodies, every call a client app makes into the SDK: logging and environment
 * switches, host and other-app updates, direct downloads keyed by URL, and the app-store calls.
 * The download calls declare InterruptedException, so a caller must handle an interrupt of its
 * thread on each of them; the update and store calls do not. The self-update calls rely on
 * initSelfUpdate having run, since TMSelfUpdate stores the context and listeners there.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The client's facade of the self-update, download and app-store parts (entry.TMAssistantSDKImpl):
 * the self-update set as TMSelfUpdate offers it, the download set as ISDKDownloadInterface and the
 * store set as IYYBDownloadInterface.
 */
public abstract class TMAssistantSDK {
    public abstract void switchLog(boolean enable);

    public abstract void switchEnvironment(int type);

    /**
     * In TMSelfUpdate this stores the application context, sets up TMAppUpdateManager with opt's
     * channel and scene, swaps in the listener and returns 0.
     */
    public abstract int initSelfUpdate(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException;

    /**
     * Same as initSelfUpdate, with the log switched on first.
     */
    public abstract int initSelfUpdateDebug(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException;

    /**
     * In TMSelfUpdate: 1 when the store app is installed, 0 when not.
     */
    public abstract int checkYYBInstallState();

    /**
     * In TMSelfUpdate the download starts only when a later check result names the store app's
     * APK.
     */
    public abstract void startPreDownloadYYB(boolean forceDownload);

    public abstract void cancelYYBDownload();

    public abstract void startYYBInstallIfDownloaded();

    /**
     * Answers through the YYBDownloadListener given to initSelfUpdate, not by a return value.
     */
    public abstract void checkYYBDownloaded();

    /**
     * TMSelfUpdate asks TMAppUpdateManager to update only the host's own package and returns 0.
     */
    public abstract int startSelfUpdate(boolean isSilentMode);

    public abstract void checkSelfUpdate();

    public abstract void registerAppUpdateListener(ITMAppUpdateListener appUpdateListener);

    public abstract void unRegisterAppUpdateListener(ITMAppUpdateListener appUpdateListener);

    /**
     * TMSelfUpdate passes only the package names of these infos to TMAppUpdateManager.
     */
    public abstract void checkAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList);

    /**
     * Unlike checkAppUpdate and startAppUpdateByPkg, TMSelfUpdate hands the whole infos over here.
     */
    public abstract void startAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList);

    public abstract void startAppUpdateByPkg(ArrayList<TMAppUpdateInfo> appInfoList);

    /**
     * The info lists of the update calls must not be null: TMSelfUpdate walks them.
     */
    public abstract TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appInfo);

    public abstract void pauseAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList);

    public abstract void onActivityResume();

    public abstract void destroy();

    public abstract void initDownloader(Context context);

    public abstract int startDownloadTask(String downloadUrl, int fileType, String savePath, String fileName, Map<String, String> refInfo, Bundle opt) throws InterruptedException;

    public abstract int startDownloadTask(String downloadUrl, String savePath, String fileName, Bundle opt) throws InterruptedException;

    public abstract int startDownloadTask(String downloadUrl, String savePath, Bundle opt) throws InterruptedException;

    public abstract int startDownloadTask(String downloadUrl, String savePath, Map<String, String> refInfo, Bundle opt) throws InterruptedException;

    public abstract void pauseDownloadTask(String downloadUrl) throws InterruptedException;

    public abstract void cancelDownloadTask(String downloadUrl) throws InterruptedException;

    public abstract TMAssistantDownloadTaskInfo getDownloadTaskState(String downloadUrl) throws InterruptedException;

    public abstract boolean registerDownloadStateListener(IDownloadStateListener callback);

    public abstract boolean unRegisterDownloadTaskListener(IDownloadStateListener callback);

    public abstract int getDownloadServiceVersion();

    public abstract boolean isYYBSupportInstallStateCallback();

    /**
     * TMYYBDownload answers the store app's version code, or 0 when it is not installed.
     */
    public abstract int initTMAssistantCallYYBApi(Context context);

    /**
     * TMYYBDownload answers null to both lookups.
     */
    public abstract TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String downloadUrl);

    public abstract TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct downloadParam);

    public abstract boolean registerCallYYBListener(ITMAssistantCallBackListener callback);

    public abstract boolean unregisterCallYYBListener(ITMAssistantCallBackListener callback);

    /**
     * In TMYYBDownload the three page calls start the store app's activity and only log when it is
     * missing; downloadParam must not be null.
     */
    public abstract void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene);

    public abstract void startToAppDetail(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene);

    public abstract void startToWebView(Context context, String url);

    public abstract boolean isAllDownloadFinished() throws InterruptedException;

    public abstract void setDownloadSDKMaxTaskNum(int maxNum) throws InterruptedException;

    public abstract void setDownloadSDKWifiOnly(boolean onlyWifi) throws InterruptedException;

    /**
     * TMYYBDownload answers false here and for isYYBSupportInstallStateCallback, and its
     * startDownloadFileByYYB and pauseFileDownload only log.
     */
    public abstract boolean isYYBSupportFileDownload();

    public abstract void startDownloadFileByYYB(String taskName, Map<String, String> cookie);

    public abstract void pauseFileDownload(String url);
}
