package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how a login was entered: its result code (0 started, -1 failed at once), its source
 * (1 the player's, 3 timer, 5 QR scan, 7/8 local by the SDK or the game) and its platform.
 */
public class LoginEntryReporter {
    public static void report(int code, String source, ePlatform platform) {
        Map params = new HashMap();
        params.put("loginType", source);
        params.put("loginPlatform", platform.pfStr());
        StatReporter.report("YSDK_User_Login_Entry", code, "", platform.val(), "", params,
                System.currentTimeMillis(), false);
    }
}
