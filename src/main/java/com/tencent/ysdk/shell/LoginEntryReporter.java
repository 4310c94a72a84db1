/*
 * Sends one YSDK_User_Login_Entry stat with the result code, the platform's value and the entry
 * code under loginEntry, stamped with the current time, with an empty message and open id.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how a login was entered: its result and the entry's code, for the platform.
 */
public class LoginEntryReporter {
    public static void report(int ret, String entry, ePlatform platform) {
        Map params = new HashMap();
        params.put("loginEntry", entry);
        StatReporter.report("YSDK_User_Login_Entry", ret, "", platform.val(), "", params, System.currentTimeMillis(), false);
    }
}
