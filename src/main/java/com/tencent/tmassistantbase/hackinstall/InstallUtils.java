/*
 * Passes the call through to the download service's database manager for the raw task rows. The
 * caller receives the Cursor and has to close it.
 */
package com.tencent.tmassistantbase.hackinstall;

import android.database.Cursor;

import com.tencent.tmdownloader.sdkdownload.storage.DBManager;

public class InstallUtils {

    /** The download tasks as the service keeps them, one row a task, or null before the service has a context. */
    public static Cursor queryDownloadInfoReal() {
        return DBManager.getInstance().queryDownloadInfo();
    }
}
