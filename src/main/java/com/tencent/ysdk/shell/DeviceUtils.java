/*
 * Static readers for the device facts that reports carry: build fields, display metrics, core
 * count, and system properties read by reflection. It also reads the Android id and keeps a copy
 * of it in the app's external files directory, so later reads return the first value seen. Two ids
 * are fixed to empty strings. Reads that can fail fall back to a default or an empty string
 * instead of throwing.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Facts of the device the SDK reports.
 */
public class DeviceUtils {
    /**
     * Name of the file, inside getExternalFilesDir(null), that holds the first id written.
     */
    private static final String SDCARD_ID_FILE = "ysdk_android_id";

    /** A system property by name, or def when it is unset or cannot be read. */
    public static String getSystemProperty(String key, String def) {
        try {
            // SystemProperties is not a public platform class, so it is found by reflection; any
            // lookup or invoke failure returns def.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getAndroidId(Context context) {
        // Can be null, which getAndroidIdSdcard treats as no id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first android id kept on external storage, which outlives a reinstall. */
    public static String getAndroidIdSdcard(Context context) {
        File dir = context.getExternalFilesDir(null);
        // With no external files directory, nothing is read or written and the result is empty.
        if (dir == null) {
            return "";
        }
        File file = new File(dir, SDCARD_ID_FILE);
        try {
            // A stored file wins over the live id, so the value stays the first one written even
            // if the live id later changes.
            if (file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    // The whole file content is the id, decoded as UTF-8 with no trimming.
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // First call: read the live id and write it out for later calls.
            String id = getAndroidId(context);
            if (id == null) {
                return "";
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(id.getBytes(StandardCharsets.UTF_8));
            }
            return id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Width x height in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 2340 pixel display gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The orientation (Configuration.ORIENTATION_*) of the context, the app's when null. */
    public static int getOrientation(Context context) {
        // A null context falls back to the context held by SdkContext.
        Context c = context != null ? context : SdkContext.getInstance().getContext();
        return c.getResources().getConfiguration().orientation;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getCpuCoreNumber() {
        // Counts the processors available to the VM, which can be fewer than the cores the device
        // has.
        return Runtime.getRuntime().availableProcessors();
    }

    /** The id a phone maker's security service gives; this build carries no such service. */
    public static String getQoneId() {
        return "";
    }

    /** The advertising id a phone maker's id service gives; this build carries no such service. */
    public static String getOaid() {
        return "";
    }
}
