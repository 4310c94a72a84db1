/*
 * Delegates update checks and updates to TMAppUpdateManager, turning TMAppUpdateInfo lists into
 * package-name lists where the manager takes names, and using the host's own package for the
 * self-update calls. initSelfUpdate must run first: it stores the application context every other
 * call reads, initialises TMAppUpdateManager with the channel and scene, swaps in the host's
 * listener and adds mYYBCheckListener to ApkUpdateManager. The store app is handled in two steps
 * that share mYYBForce and mYYBApkUrl: startPreDownloadYYB sets the flag and asks for a check, and
 * the check listener, on a result for the store package, clears the flag, records the APK URL and
 * starts the download. Cancel, install and the downloaded check find the download through that
 * recorded URL, so they do nothing before a check has answered.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.GlobalManager;
import com.tencent.tmassistantbase.module.entry.ISelfUpdateInterface;
import com.tencent.tmassistantbase.util.ApkUtils;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.entry.TMAppUpdateManager;
import com.tencent.tmselfupdatesdk.model.ApkUpdateDetail;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.module.apkupdate.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.module.apkupdate.ApkUpdateMessageHandler;
import com.tencent.tmselfupdatesdk.module.apkupdate.CheckUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The self-update module: checks for and runs updates of the host app, and of other apps, through
 * TMAppUpdateManager. The host updates itself with the client's own download; the app store app
 * is checked like any app, and its APK downloaded through the host's download client and installed
 * when asked.
 */
public class TMSelfUpdate implements ISelfUpdateInterface {
    private static final String TAG = "TMSelfUpdate";
    private static TMSelfUpdate sInstance;
    /**
     * The application context set by initSelfUpdate; null before it runs, so the calls that read
     * it need initSelfUpdate first.
     */
    private Context mContext;
    /** TMAppUpdateManager holds its listeners weakly; this keeps the host's alive. */
    private ITMSelfUpdateListener mSelfUpdateListener;
    /**
     * Used only by checkYYBDownloaded.
     */
    private YYBDownloadListener mYYBDownloadListener;
    /** The store app's APK as the update check named it; null until startPreDownloadYYB's check answers. */
    private volatile String mYYBApkUrl;
    /** startPreDownloadYYB's forceDownload, until its check answers for the store app. */
    private volatile Boolean mYYBForce;

    /** Downloads the store app's whole APK when the check that startPreDownloadYYB asked for names one. */
    private final CheckUpdateListener mYYBCheckListener = new CheckUpdateListener() {
        @Override
        public void onCheckUpdateSucceed(ArrayList details) {
            // A check may cover several packages, and this listener hears every check
            // ApkUpdateManager runs; only a result for the store package matters, and only while
            // mYYBForce is set.
            for (Object item : details) {
                ApkUpdateDetail detail = (ApkUpdateDetail) item;
                // Read for each item: after the first store match it is null, so a second store
                // entry in the same list starts nothing.
                Boolean force = mYYBForce;
                if (force != null && TMYYBDownload.YYB_PACKAGE.equals(detail.packageName)) {
                    // Cleared before anything starts, so a later check result, such as one from a
                    // client's checkAppUpdate, starts no download without a new
                    // startPreDownloadYYB.
                    mYYBForce = null;
                    // Only update method 1 records the URL and downloads; any other method still
                    // consumes the pending request.
                    if (detail.updateMethod == 1) {
                        mYYBApkUrl = detail.url;
                        try {
                            if (force) {
                                // With forceDownload, the existing task for this URL is cancelled
                                // before the start below.
                                TMSDKDownload.get().cancelDownloadTask(detail.url);
                            }
                            // No save path and no options are given.
                            TMSDKDownload.get().startDownloadTask(detail.url, null, null);
                        } catch (InterruptedException e) {
                            XLog.e(TAG, "the store app's download did not start: " + e);
                        }
                    }
                }
            }
        }

        @Override
        public void onCheckUpdateFailed(String error) {
        }
    };

    /**
     * Created lazily under the class lock.
     */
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
        // The application context is kept, not the caller's, so no activity stays referenced.
        mContext = context.getApplicationContext();
        // With no opt, getString gives null for both the channel and the scene.
        Bundle options = opt == null ? Bundle.EMPTY : opt;
        TMAppUpdateManager.get().init(mContext, options.getString(TMAssistantDownloadConst.PARAM_CHANNELID), options.getString(TMAssistantDownloadConst.PARAM_VIA));
        // The previous host listener is unregistered before the new one is kept, so a second init
        // replaces it and does not add a second one.
        TMAppUpdateManager.get().unRegisterListener(mSelfUpdateListener);
        mSelfUpdateListener = tmSelfUpdateListener;
        TMAppUpdateManager.get().registerListener(tmSelfUpdateListener);
        ApkUpdateManager.getInstance().addCheckUpdateListener(mYYBCheckListener);
        mYYBDownloadListener = yybDownloadListener;
        XLog.i(TAG, "initSelfUpdate " + qua + " for " + mContext.getPackageName());
        return 0;
    }

    /** initSelfUpdate with the log on. */
    public int initSelfUpdateDebug(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException {
        // The log is switched on before init, so init's own log line appears.
        GlobalManager.self().switchLog(true);
        return initSelfUpdate(context, qua, tmSelfUpdateListener, yybDownloadListener, opt);
    }

    /** 1 when the app store app is installed, 0 when not. */
    public int checkYYBInstallState() {
        try {
            // Throws NameNotFoundException when the store app is not installed.
            mContext.getPackageManager().getPackageInfo(TMYYBDownload.YYB_PACKAGE, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Checks the update server for the store app, as for any installed app, and downloads the whole
     * APK it names; with forceDownload a copy already there is downloaded again.
     */
    public void startPreDownloadYYB(boolean forceDownload) {
        // Set before the check is asked for, so the listener treats the answer as wanted. The
        // downloader is initialised before the listener may start a download through it.
        mYYBForce = forceDownload;
        TMSDKDownload.get().initDownloader(mContext);
        TMAppUpdateManager.get().checkAppUpdate(new ArrayList<>(List.of(TMYYBDownload.YYB_PACKAGE)));
    }

    public void cancelYYBDownload() {
        // Clearing it stops a pending check answer from starting a download.
        mYYBForce = null;
        try {
            // Before a check has named the APK there is no task to cancel.
            if (mYYBApkUrl != null) {
                TMSDKDownload.get().cancelDownloadTask(mYYBApkUrl);
            }
        } catch (InterruptedException e) {
            XLog.e(TAG, "the store app's download was not cancelled: " + e);
        }
    }

    public void startYYBInstallIfDownloaded() {
        String apk = downloadedYYB();
        if (apk != null) {
            // The path is the save path of the succeeded task.
            ApkUtils.installApk(mContext, apk);
        }
    }

    public void checkYYBDownloaded() {
        if (mYYBDownloadListener != null) {
            // True only when the task for the recorded URL has succeeded.
            mYYBDownloadListener.onCheckYYBDownloaded(downloadedYYB() != null);
        }
    }

    /** The downloaded APK of the store app; null when it is not downloaded. */
    private String downloadedYYB() {
        try {
            // For example, a SUCCEED task gives its mSavePath; a WAITING task, an unknown URL or
            // an interrupt gives null.
            TMAssistantDownloadTaskInfo info = mYYBApkUrl == null ? null : TMSDKDownload.get().getDownloadTaskState(mYYBApkUrl);
            return info != null && info.mState == TMAssistantDownloadConst.DownloadSDKTaskState_SUCCEED ? info.mSavePath : null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** Checks the host app again and downloads and installs what the check finds; returns 0. */
    public int startSelfUpdate(boolean isSilentMode) {
        // Goes by the host's package name alone, so TMAppUpdateManager checks it again before
        // updating.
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
        // Only the package names are passed; the other fields of the infos are dropped.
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
        // Removes every listener, including those added through registerAppUpdateListener, not
        // only the host's.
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
        // appInfoList must not be null.
        for (TMAppUpdateInfo info : infos) {
            names.add(info.packageName);
        }
        return names;
    }
}
