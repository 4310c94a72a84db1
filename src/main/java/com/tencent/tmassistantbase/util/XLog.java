/*
 * Static wrappers that pass the tag and message straight to android.util.Log at the named level.
 * TMLog inherits these statics.
 */
package com.tencent.tmassistantbase.util;

import android.util.Log;

/** The download and self-update SDK's logger; TMLog is the same logger under its other name. */
public class XLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passing the throwable logs its stack trace with the message.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
