/*
 * Decides support from the emulator checks alone; the context is used only to list the running
 * processes.
 */
package com.tencent.ysdk.shell;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The app store's network acceleration, which its emulators provide and its app runs.
 */
public class AccelerateHelper {
    private static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";

    public static boolean isSupportAccelerate(Context context) {
        // Example: an app-store emulator that isSyzsEmu also flags is not supported.
        return EmulatorUtil.isYybEmu() && !EmulatorUtil.isSyzsEmu();
    }

    /** Supported, and the app store app is running. */
    public static boolean isAccelerateRunning(Context context) {
        if (!isSupportAccelerate(context)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Process names must match exactly, so only the app store's main process counts and not
        // its ":"-suffixed processes.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (YYB_PACKAGE.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
