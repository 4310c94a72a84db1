/*
 * Static helpers that read an APK archive's package name and open the system installer for an APK
 * path.
 */
package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

/** APK files: whose they are, and handing one to the system's installer. */
public class ApkUtils {

    /** null when the file is no APK. */
    public static String getApkPackageName(Context context, String apkPath) {
        // Parses the archive without installing it; the 0 flag asks for no extra sections.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type on the data is what selects the package installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as the application context from
        // GlobalUtil, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
