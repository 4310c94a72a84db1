package com.tencent.ysdk.libware.file;

import android.util.Log;

/**
 * The SDK framework's log.
 */
public class Logger {
    private static final String TAG = "YSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, Log.getStackTraceString(t));
    }
}
