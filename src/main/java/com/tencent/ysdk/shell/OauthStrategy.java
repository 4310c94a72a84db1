/*
 * Two entry points for one phone login way, with or without a request; both report through a
 * callback that also receives status changes.
 */
package com.tencent.ysdk.shell;

/**
 * One way of the phone login. Status 0 on the callback means this way can't log in here and the
 * SMS code is to be used instead.
 */
public interface OauthStrategy {
    void login(OauthCallback callback);

    void login(LoginStrategy.LoginRequest request, OauthCallback callback);

    interface OauthCallback extends PhoneLoginListener {
        void onStatusChanged(int status);
    }
}
