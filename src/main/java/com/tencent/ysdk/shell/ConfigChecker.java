/*
 * The subclass checks call these helpers. Each helper returns whether its rule holds and records a
 * message when it does not. The messages collect in one static list that DebugConfig shows.
 * selfCheck runs the permission and pay activity checks between the start and end tips.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest self-check: the checks of one activity's declared attributes, which record what is
 * wrong, and the list of errors found.
 */
public abstract class ConfigChecker {
    /** The config changes an SDK activity must handle itself, so the game is not restarted. */
    private static final int REQUIRED_CONFIG_CHANGES = ActivityInfo.CONFIG_ORIENTATION
            | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;
    /**
     * Shared by all checks and guarded by the class lock; nothing in this class clears it, so each
     * run adds to it.
     */
    private static final List<String> errors = new ArrayList<>();

    /** Runs the manifest checks; SdkTips brackets their output. */
    public static void selfCheck() {
        SdkTips.showSelfCheckStart();
        ManifestChecker.checkPermissions();
        ManifestChecker.checkPayActivities();
        SdkTips.showSelfCheckEnd();
    }

    public static synchronized List<String> getErrors() {
        // A copy, so callers can walk it while checks still add to the list.
        return new ArrayList<>(errors);
    }

    protected static synchronized void addError(String error) {
        errors.add(error);
        Logger.error("YSDK_CHECK", "* " + error);
    }

    protected static boolean checkConfigChanges(ActivityInfo info, String name) {
        // All three bits are needed: orientation|screenSize without keyboardHidden masks to a
        // value that differs from the required one, so the check fails.
        if ((info.configChanges & REQUIRED_CONFIG_CHANGES) != REQUIRED_CONFIG_CHANGES) {
            addError("AndroidMainfest: the configChanges of " + name + " must hold orientation|keyboardHidden|screenSize");
            return false;
        }
        return true;
    }

    /** The activity must be see-through, so the game shows behind it. */
    protected static boolean checkTheme(ActivityInfo info, String name) {
        // Compares the exact theme resource id, so a theme derived from this one still fails.
        if (info.getThemeResource() != android.R.style.Theme_Translucent_NoTitleBar) {
            addError("AndroidMainfest: the theme of " + name + " must be @android:style/Theme.Translucent.NoTitleBar");
            return false;
        }
        return true;
    }

    /** The activity must keep the game's orientation. */
    protected static boolean checkScreenOrientation(ActivityInfo info, String name) {
        if (info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            addError("AndroidMainfest: the screenOrientation of " + name + " must be behind");
            return false;
        }
        return true;
    }

    /** True when the intent reaches the named activity of this app. */
    protected static boolean checkIntentFilter(Intent intent, String name) {
        // Changes the caller's intent as well, and limits the lookup to this app's activities.
        intent.setPackage(SdkContext.getInstance().getContext().getPackageName());
        List<ResolveInfo> found = SdkContext.getInstance().getContext().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : found) {
            if (name.equals(info.activityInfo.name)) {
                return true;
            }
        }
        // Records no error itself; the caller decides what a missing activity means.
        return false;
    }
}
