/*
 * Sends one YSDK_LOGIN_STATUS stat per call from a shared instance. It carries the result's ret,
 * msg, platform and open id, the flag and login type as strings in the params, and the current
 * time.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each login result the game is given.
 */
public class LoginStatusReporter {
    private static final LoginStatusReporter instance = new LoginStatusReporter();

    public static LoginStatusReporter getInstance() {
        return instance;
    }

    public void report(UserLoginRet ret) {
        Map params = new HashMap();
        params.put("flag", String.valueOf(ret.flag));
        params.put("loginType", String.valueOf(ret.getLoginType()));
        StatReporter.report("YSDK_LOGIN_STATUS", ret.ret, ret.msg, ret.platform, ret.open_id, params,
                System.currentTimeMillis(), false);
    }
}
