/*
 * Reads the game's name, version name and installer package through PackageManager, returning an
 * empty string instead of null for a missing value.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts of the app (the game) the SDK reports.
 */
public class AppInfoUtils {
    public static String getAppName(Context context) {
        // String.valueOf turns the label, which may be any CharSequence, into a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The store that installed the app, "" when it was installed otherwise. */
    public static String getMediaType(Context context) {
        // Null when no installer package was recorded for the app.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
