package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * PLACEHOLDER until the phone login lands: the phone login manager's methods as UserModule calls them.
 */
public class PhoneLoginManager {
    private static final PhoneLoginManager instance = new PhoneLoginManager();
    private UserListener listener;

    public static PhoneLoginManager getInstance() {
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
        ret.flag = 9000;
        listener.OnLoginNotify(ret);
    }

    public void loginWithLocalRecord(boolean isAuto) {
        login();
    }

    public void logout() {
    }
}
