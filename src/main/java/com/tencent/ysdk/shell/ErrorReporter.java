/*
 * A static front over StatReporter. A throwable is written to the log with its stack trace and
 * sent as one error event. Login events get the login's start type and detail merged into a copy
 * of their params. The overloads without platform and open id take them from the current login in
 * UserLoginManager.
 */
package com.tencent.ysdk.shell;

import android.util.Log;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's errors and events through StatReporter.
 */
public class ErrorReporter {
    private static BuglyListener buglyListener;

    /** The game's listener for the crash reports. */
    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void report(Map params, Throwable t) {
        Logger.error("YSDK_ERROR", Log.getStackTraceString(t));
        // Sent with ret -1 and not in real time; the message is the throwable's toString, for
        // example "java.io.IOException: timeout".
        StatReporter.report("YSDK_Report_Error", -1, String.valueOf(t), params, false);
    }

    public static void reportEvent(String event, int ret, String msg, int platform, String openId, Map params,
                                   long timestamp, boolean realTime) {
        StatReporter.report(event, ret, msg, platform, openId, params, timestamp, realTime);
    }

    /** An event of the current login, with how it started and a detail. */
    public static void report(String event, int ret, String msg, Map params, long timestamp, boolean realTime,
                              LoginEventType type, String detail) {
        UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        // The login is read at call time, so an event fired after a logout carries whatever login
        // result UserLoginManager holds then.
        reportEvent(event, ret, msg, login.platform, login.open_id, params, timestamp, realTime, type, detail);
    }

    /** A login event, with how it started and a detail. */
    public static void reportEvent(String event, int ret, String msg, int platform, String openId, Map params,
                                   long timestamp, boolean realTime, LoginEventType type, String detail) {
        // A fresh map, so the caller's params are not changed; null params are allowed.
        Map all = new HashMap();
        if (params != null) {
            all.putAll(params);
        }
        // type must be non-null, since its name is read. A caller key with either of these two
        // names is overwritten.
        all.put("login_event_type", type.name());
        all.put("login_event_detail", detail);
        StatReporter.report(event, ret, msg, platform, openId, all, timestamp, realTime);
    }

    /**
     * Fixes the event name for a successful login; otherwise the same as the ten-argument
     * reportEvent.
     */
    public static void reportLoginSuccess(int ret, String msg, int platform, String openId, Map params,
                                          long timestamp, boolean realTime, LoginEventType type, String detail) {
        reportEvent("YSDK_User_Login_Success", ret, msg, platform, openId, params, timestamp, realTime, type, detail);
    }

    /**
     * Fixes the event name for a failed login; otherwise the same as the ten-argument reportEvent.
     */
    public static void reportLoginFailure(int ret, String msg, int platform, String openId, Map params,
                                          long timestamp, boolean realTime, LoginEventType type, String detail) {
        reportEvent("YSDK_User_Login_Failure", ret, msg, platform, openId, params, timestamp, realTime, type, detail);
    }
}
