/*
 * A mutable record filled from SharedPreferences by readFromSp, which reads five keys and returns
 * this same object. The getters expose the stored values. The KEY_ constants are the preference
 * names, so whoever writes the record must use them for readFromSp to find it.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;

/**
 * A plugin file as its record describes it: version, the host versions it runs on, the APK and its
 * native libraries.
 */
public class PluginFileInfo {
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_MIN_HOST_VERSION = "min_host_version";
    public static final String KEY_MAX_HOST_VERSION = "max_host_version";
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_LIB_PATH = "lib_path";

    private int mVersionCode;
    private int mMinHostVersion;
    private int mMaxHostVersion;
    private String mFilePath;
    private String mLibPath;

    /** The record kept in sp, or null when sp holds none. */
    public PluginFileInfo readFromSp(SharedPreferences sp) {
        // KEY_FILE_PATH alone decides whether a record exists. If it is set, any other missing key
        // falls back to 0 or the empty string; for example, a record without min_host_version
        // reads as 0.
        if (sp == null || !sp.contains(KEY_FILE_PATH)) {
            return null;
        }
        mVersionCode = sp.getInt(KEY_VERSION_CODE, 0);
        mMinHostVersion = sp.getInt(KEY_MIN_HOST_VERSION, 0);
        mMaxHostVersion = sp.getInt(KEY_MAX_HOST_VERSION, 0);
        mFilePath = sp.getString(KEY_FILE_PATH, "");
        mLibPath = sp.getString(KEY_LIB_PATH, "");
        return this;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public int getMinHostVersion() {
        return mMinHostVersion;
    }

    public int getMaxHostVersion() {
        return mMaxHostVersion;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getLibPath() {
        return mLibPath;
    }
}
