package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * PLACEHOLDER until the WX login lands: the WX holder's methods as UserModule calls them.
 */
public class WXApiHolder {
    private static final WXApiHolder instance = new WXApiHolder();
    private UserListener listener;

    public static WXApiHolder getInstance() {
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

    public UserLoginRet getWakeupLoginRet() {
        return null;
    }

    public void login() {
        UserLoginRet ret = getLocalLoginRet();
        ret.flag = 2004;
        listener.OnLoginNotify(ret);
    }

    public void loginWithRecord() {
        login();
    }

    public void loginWithLocalRecord(boolean isAuto) {
        login();
    }

    public void logout() {
    }

    public void queryUserInfo(UserRelationListener relationListener) {
    }

    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    /** A WX login finished elsewhere (the cloud host's), handed in to be kept and told. */
    public void handleLoginRet(WXLoginRet ret) {
        listener.OnLoginNotify(ret);
    }
}
