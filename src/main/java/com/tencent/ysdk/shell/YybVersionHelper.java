/*
 * Looks up the installed version code of one fixed package through the package manager, and
 * answers 0 when the package manager does not find it.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The version code of the app store app (YYB), 0 when it is not installed.
 */
public class YybVersionHelper {
    public static int getVersion() {
        try {
            return SdkContext.getInstance().getContext().getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
