/*
 * Reads an installed app's manifest meta-data through the package manager, using the context held
 * by GlobalUtil.
 */
package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** What the update check tells the server of an installed app beyond its version. */
public class ApkUpdateGlobalUtil {
    private static final ApkUpdateGlobalUtil sInstance = new ApkUpdateGlobalUtil();

    public static ApkUpdateGlobalUtil getInstance() {
        return sInstance;
    }

    /** The gray (trial) build number the app's manifest gives as meta-data "grayVersionCode"; 0 for none. */
    public int getGrayVersionCodeFromApk(String packageName) {
        Context context = GlobalUtil.getInstance().getContext();
        try {
            // GET_META_DATA is required here; without it metaData is null and every result would
            // be 0.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // getInt also returns 0 when the key is missing or holds a value that is not an int,
            // such as a string.
            return info.metaData == null ? 0 : info.metaData.getInt("grayVersionCode");
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is not installed counts as having no gray build.
            return 0;
        }
    }
}
