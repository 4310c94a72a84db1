package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * PLACEHOLDER until the cloud login lands: the cloud login facade's methods as the SDK calls them.
 * No cloud environment, no launch info and no records.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private UserListener listener;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    public boolean isCloudEnv() {
        return false;
    }

    public String getCloudChannelId() {
        return "";
    }

    public boolean isCloudLaunchInfoValid() {
        return false;
    }

    public boolean hasSandboxLoginInfo(int platform) {
        return false;
    }

    public void setupCGLoginInfo() {
    }

    public void loginWithRecord() {
    }

    public void loginWithLocalRecord(boolean isAuto) {
    }

    public void login(ePlatform platform) {
    }

    public boolean tryCloudLogin(ePlatform platform) {
        return false;
    }

    public void logout() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean userCloudLoginRecord() {
        return false;
    }

    /** The platforms the cloud host offers, as login dialog bits; 0 outside the cloud. */
    public int getSupportLoginPlatforms() {
        return 0;
    }

    public UserLoginRet getLocalLoginRet() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }
}
