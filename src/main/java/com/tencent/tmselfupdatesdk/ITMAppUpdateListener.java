/*
 * TMSelfUpdate.registerAppUpdateListener hands this to TMAppUpdateManager. The download events
 * name the app by package, not by URL, so several apps can be followed at once.
 */
package com.tencent.tmselfupdatesdk;

import java.util.ArrayList;

/** Told what an update check of other apps found and how their updates go. */
public interface ITMAppUpdateListener {

    /** A list of TMAppUpdateInfo. */
    void onUpdateInfoReceived(ArrayList updateInfos);

    void onCheckUpdateFailed(String error);

    void onDownloadAppStateChanged(String packageName, int state, int errorCode, String reason);

    void onDownloadAppProgressChanged(String packageName, long receiveDataLen, long totalDataLen);
}
