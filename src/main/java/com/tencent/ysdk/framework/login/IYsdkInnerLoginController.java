/*
 * Passed to onYsdkLoginSuccess so the callback can close the login UI.
 */
package com.tencent.ysdk.framework.login;

/**
 * Shows, hides and dismisses the SDK's login UI.
 */
public interface IYsdkInnerLoginController {
    void showLoginUi();

    void hideLoginUi();

    void dismissLoginUi();
}
