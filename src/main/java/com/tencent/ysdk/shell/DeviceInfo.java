/*
 * Holds one shared instance that reads the IMEI behind two gates, the game's consent flag in
 * SdkContext and the runtime phone-state permission. It also checks whether a given package is
 * installed and forwards device-side stat events to StatReporter. Every failure path gives an
 * empty string or false instead of an exception.
 */
package com.tencent.ysdk.shell;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.Map;

/**
 * Device facts that need the game's consent or another app, and the device-side stat report.
 */
public class DeviceInfo {
    /**
     * Built when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** The IMEI, "" unless the game allows sensitive permissions and the app holds the phone one. */
    public String getImei() {
        Context context = SdkContext.getInstance().getContext();
        // Both gates must pass. The consent check comes first, so a game without consent never
        // reaches the telephony service.
        if (!SdkContext.getInstance().isSensitivePermissionAllowed()
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // The telephony call can throw, for example a SecurityException; any exception, like a
            // null result, maps to an empty string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the app store app is on the device. */
    public static boolean isYybInstalled() {
        try {
            // Flags 0 asks for no extra package data; only whether NameNotFoundException is thrown
            // decides the answer.
            SdkContext.getInstance().getContext().getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void report(String event, boolean success, long cost, long size, Map params, Map extra, boolean realTime) {
        // Success maps to ret 0 and failure to -1. Cost and size are folded into the message text,
        // so cost 120 and size 4096 give "cost 120 size 4096".
        StatReporter.report(event, success ? 0 : -1, "cost " + cost + " size " + size, params, realTime);
    }
}
