/*
 * Thin static wrappers over android.util.Log. The one-argument forms log under the fixed tag
 * "YSDK", and the two-argument forms log under the caller's tag. The debug, info, warn and error
 * forms take any object and turn it into text with String.valueOf, so a null message logs as
 * "null".
 */
package com.tencent.ysdk.libware.file;

import android.util.Log;

/**
 * The SDK's log: the framework's short forms and the shell's long ones.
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

    /**
     * Logs the whole stack trace as one error line, because the text is built by
     * Log.getStackTraceString instead of passing the throwable to Log.
     */
    public static void e(String tag, Throwable t) {
        Log.e(tag, Log.getStackTraceString(t));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
