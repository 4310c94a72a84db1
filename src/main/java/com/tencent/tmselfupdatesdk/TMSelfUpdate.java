package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.GlobalManager;
import com.tencent.tmassistantbase.module.entry.ISelfUpdateInterface;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.entry.TMAppUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.module.apkupdate.ApkUpdateMessageHandler;

import java.util.ArrayList;

/**
 * The self-update module: checks for and runs updates of the host app, and of other apps, through
 * TMAppUpdateManager. The host updates itself with the client's own download; the app store app
 * is only looked for.
 */
public class TMSelfUpdate implements ISelfUpdateInterface {
    private static final String TAG = "TMSelfUpdate";
    private static TMSelfUpdate sInstance;
    private Context mContext;
    /** TMAppUpdateManager holds its listeners weakly; this keeps the host's alive. */
    private ITMSelfUpdateListener mSelfUpdateListener;

    public static synchronized TMSelfUpdate get() {
        if (sInstance == null) {
            sInstance = new TMSelfUpdate();
        }
        return sInstance;
    }

    /**
     * opt may give the channel id (TMAssistantDownloadConst.PARAM_CHANNELID) and the scene
     * (PARAM_VIA) that the downloads carry. Returns 0.
     */
    public int initSelfUpdate(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException {
        mContext = context.getApplicationContext();
        Bundle options = opt == null ? Bundle.EMPTY : opt;
        TMAppUpdateManager.get().init(mContext, options.getString(TMAssistantDownloadConst.PARAM_CHANNELID), options.getString(TMAssistantDownloadConst.PARAM_VIA));
        TMAppUpdateManager.get().unRegisterListener(mSelfUpdateListener);
        mSelfUpdateListener = tmSelfUpdateListener;
        TMAppUpdateManager.get().registerListener(tmSelfUpdateListener);
        XLog.i(TAG, "initSelfUpdate " + qua + " for " + mContext.getPackageName());
        return 0;
    }

    /** initSelfUpdate with the log on. */
    public int initSelfUpdateDebug(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException {
        GlobalManager.self().switchLog(true);
        return initSelfUpdate(context, qua, tmSelfUpdateListener, yybDownloadListener, opt);
    }

    /** 1 when the app store app is installed, 0 when not. */
    public int checkYYBInstallState() {
        try {
            mContext.getPackageManager().getPackageInfo(TMYYBDownload.YYB_PACKAGE, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The store app's own package is offered by no server here, so there is nothing to fetch. */
    public void startPreDownloadYYB(boolean forceDownload) {
        XLog.i(TAG, "startPreDownloadYYB: no download of the store app is offered");
    }

    public void cancelYYBDownload() {
        XLog.i(TAG, "cancelYYBDownload: no download of the store app runs");
    }

    public void startYYBInstallIfDownloaded() {
        XLog.i(TAG, "startYYBInstallIfDownloaded: the store app is not downloaded");
    }

    public void checkYYBDownloaded() {
        XLog.i(TAG, "checkYYBDownloaded: the store app is not downloaded");
    }

    /** Checks the host app again and downloads and installs what the check finds; returns 0. */
    public int startSelfUpdate(boolean isSilentMode) {
        TMAppUpdateManager.get().startAppUpdateByPkg(hostOnly());
        return 0;
    }

    public void checkSelfUpdate() {
        TMAppUpdateManager.get().checkAppUpdate(hostOnly());
    }

    public void registerAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        TMAppUpdateManager.get().registerListener(appUpdateListener);
    }

    public void unRegisterAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        TMAppUpdateManager.get().unRegisterListener(appUpdateListener);
    }

    public void checkAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMAppUpdateManager.get().checkAppUpdate(packageNames(appInfoList));
    }

    public void startAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMAppUpdateManager.get().startAppUpdate(appInfoList);
    }

    public void startAppUpdateByPkg(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMAppUpdateManager.get().startAppUpdateByPkg(packageNames(appInfoList));
    }

    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appInfo) {
        return TMAppUpdateManager.get().getAppUpdateState(appInfo);
    }

    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMAppUpdateManager.get().pauseAppUpdate(appInfoList);
    }

    /** Nothing waits for the host's activity to come back. */
    public void onActivityResume() {
    }

    @Override
    public void destroy() {
        TMAppUpdateManager.get().unregisterAllListener();
        mSelfUpdateListener = null;
        ApkUpdateMessageHandler.getInstance().destroy();
    }

    private ArrayList<String> hostOnly() {
        ArrayList<String> names = new ArrayList<>();
        names.add(mContext.getPackageName());
        return names;
    }

    private static ArrayList<String> packageNames(ArrayList<TMAppUpdateInfo> infos) {
        ArrayList<String> names = new ArrayList<>();
        for (TMAppUpdateInfo info : infos) {
            names.add(info.packageName);
        }
        return names;
    }
}
