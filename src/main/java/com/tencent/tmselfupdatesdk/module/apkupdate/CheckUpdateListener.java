/*
 * Implementations added through ApkUpdateManager.addCheckUpdateListener hear a check's details on
 * success or an error string on failure.
 */
package com.tencent.tmselfupdatesdk.module.apkupdate;

import java.util.ArrayList;

/** Told, on ApkUpdateMessageHandler's thread, how an update check ended. */
public interface CheckUpdateListener {

    /** A list of ApkUpdateDetail, one per app asked about. */
    void onCheckUpdateSucceed(ArrayList details);

    void onCheckUpdateFailed(String error);
}
