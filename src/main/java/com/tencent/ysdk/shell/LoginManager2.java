package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The current login as the SDK's parts read it.
 */
public class LoginManager2 {
    private static final LoginManager2 instance = new LoginManager2();
    private UserLoginRet loginRet = new UserLoginRet();

    public static LoginManager2 getInstance() {
        return instance;
    }

    public UserLoginRet getLoginRet() {
        return loginRet;
    }
}
