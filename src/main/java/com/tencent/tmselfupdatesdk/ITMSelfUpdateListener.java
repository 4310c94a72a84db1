/*
 * TMSelfUpdate.initSelfUpdate registers this with TMAppUpdateManager and keeps a strong reference
 * to it. Its events carry no package name, because they concern only the host app.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

/** Told what the host app's update check found and how its update goes. */
public interface ITMSelfUpdateListener {

    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);

    /** state: 100 done, 101 downloading, 102 failed; errorCode and reason say more. */
    void onDownloadAppStateChanged(int state, int errorCode, String reason);

    void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);
}
