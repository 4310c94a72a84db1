package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Answers a login through the SDK's login UI.
 */
public interface IYsdkLoginCallback {
    /** The login succeeded; the controller hides or dismisses the login UI. */
    void onYsdkLoginSuccess(UserLoginRet ret, IYsdkInnerLoginController controller);

    /** The login failed; true dismisses the login UI, false shows it again. */
    boolean onYsdkLoginFail(UserLoginRet ret);

    /** The login was taken over by a login elsewhere. */
    void onYsdkLoginKickOut(UserLoginRet ret);

    /** The player closed the login UI. */
    void onYsdkLoginUiClose(UserLoginRet ret);
}
