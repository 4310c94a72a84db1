/*
 * A process-wide singleton that turns package names into ApkUpdateParam entries and posts them as
 * a GetApkInfo message to ApkUpdateMessageHandler, whose listeners are added here. It also merges
 * a downloaded patch with the installed APK by handing the three paths to ApkPatchEngine. init
 * must run before patchNewApkTMA, which reads the stored context.
 */
package com.tencent.tmselfupdatesdk.module.apkupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.ysdk.shell.ApkPatchTaskInfo;
import com.tencent.ysdk.shell.ApkPatchEngine;
import com.tencent.ysdk.shell.ApkPatchTask;

import java.util.ArrayList;

/** Starts update checks on ApkUpdateMessageHandler and merges downloaded patches (ApkPatchEngine). */
public class ApkUpdateManager {
    private static ApkUpdateManager sInstance;
    private Context mContext;

    /**
     * Synchronized so two first callers cannot build two instances.
     */
    public static synchronized ApkUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApkUpdateManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context, not the one given, so an activity passed in is not held
        // for the singleton's lifetime.
        mContext = context.getApplicationContext();
    }

    public void addCheckUpdateListener(CheckUpdateListener listener) {
        ApkUpdateMessageHandler.getInstance().addApkUpdateListener(listener);
    }

    /** packageNames: Strings. */
    public void checkUpdate(ArrayList packageNames) {
        ArrayList<ApkUpdateParam> params = new ArrayList<>();
        for (Object packageName : packageNames) {
            ApkUpdateParam param = new ApkUpdateParam();
            // Every element must be a String; anything else throws ClassCastException here, before
            // any message is sent.
            param.packageName = (String) packageName;
            params.add(param);
        }
        ApkUpdateMessageHandler.getInstance().obtainMessage(ApkUpdateMessageHandler.GetApkInfo, params).sendToTarget();
    }

    /** Merges the patch with the installed APK into newApkPath, on this thread; ApkPatchEngine's listeners hear how it ends. */
    public void patchNewApkTMA(String packageName, String patchPath, String newApkPath, TMAppUpdateInfo info) {
        String oldApkPath = "";
        try {
            oldApkPath = mContext.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: the merge fails for want of the old APK
        }
        ApkPatchEngine.getInstance().merge(new ApkPatchTask(info.updateDownloadUrl, new ApkPatchTaskInfo(oldApkPath, patchPath, newApkPath, info.patchAlgorithm)));
    }
}
