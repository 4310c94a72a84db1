/*
 * The calls UserLoginManager and the SDK's API make on the "user" module, which
 * SdkContext.getModule("user") returns.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * What the "user" module offers the SDK's API and UserLoginManager.
 */
public interface UserModuleApi {
    /**
     * Login entry points: by platform, with the SDK's UI and a callback, automatic, and from the
     * stored record.
     */
    void login(ePlatform platform);

    void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback);

    void autoLogin();

    void loginWithLocalRecord();

    boolean handleWakeupLogin(boolean needUI);

    void logout();

    /**
     * UserLoginManager.getLoginRet returns this as the current login.
     */
    UserLoginRet getLoginRecord();

    String getRegChannel();

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    void setUserListener(UserListener listener);

    /**
     * UserLoginManager.getPlatform answers this.
     */
    ePlatform getLoginPlatform();

    ePlatform getLaunchPlatform();

    void handleIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * UserLoginManager.notifyLoginRet passes results here.
     */
    void notifyLoginAsync(UserLoginRet loginRet);
}
