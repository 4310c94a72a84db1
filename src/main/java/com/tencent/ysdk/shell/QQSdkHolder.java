package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * PLACEHOLDER until the QQ login lands: the QQ holder's methods as UserModule calls them.
 */
public class QQSdkHolder {
    private static final QQSdkHolder instance = new QQSdkHolder();
    private UserListener listener;

    public static QQSdkHolder getInstance() {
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
        ret.flag = 1002;
        listener.OnLoginNotify(ret);
    }

    public void loginWithLocalRecord(boolean isAuto) {
        login();
    }

    public void logout() {
    }

    public UserLoginRet getWakeupLoginRet() {
        return null;
    }

    public void queryUserInfo(UserRelationListener relationListener) {
    }

    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** A QQ login finished elsewhere (the cloud host's), handed in to be kept and told. */
    public void handleLoginRet(UserLoginRet ret) {
        listener.OnLoginNotify(ret);
    }
}
