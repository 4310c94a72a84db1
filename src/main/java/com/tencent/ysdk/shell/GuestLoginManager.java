package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * PLACEHOLDER until the guest login lands: the guest login manager's methods as UserModule calls them.
 */
public class GuestLoginManager {
    private static final GuestLoginManager instance = new GuestLoginManager();
    private UserListener listener;

    public static GuestLoginManager getInstance() {
        return instance;
    }

    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    public UserLoginRet getLocalLoginRet() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }

    public void login() {
        UserLoginRet ret = getLocalLoginRet();
        ret.flag = 3000;
        listener.OnLoginNotify(ret);
    }

    public void logout() {
    }
}
