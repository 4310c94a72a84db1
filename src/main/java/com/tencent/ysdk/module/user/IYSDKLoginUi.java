/*
 * Extends the inner login controller with the steps to configure the UI, hook its visibility
 * callback, start or restart a login, and release the UI when the host activity is destroyed.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;

/**
 * The SDK's login UI as the login manager and its presenter drive it.
 */
public interface IYSDKLoginUi extends IYsdkInnerLoginController {
    void startLogin(Activity activity);

    void restartLogin();

    void attachLoginUiConfig(YsdkLoginConfig config);

    void setLoginUiCallback(IYsdkLoginUiCallback callback);

    void onActivityDestroy();
}
