/*
 * Both login forms hand the callback to PhoneBindManager; the form that takes a request ignores it
 * and calls the one-argument form.
 */
package com.tencent.ysdk.shell;

/**
 * The phone login without one-click: the number and SMS-code dialogs.
 */
public class FallbackOauthStrategy implements OauthStrategy {
    @Override
    public void login(OauthCallback callback) {
        PhoneBindManager.getInstance().start(callback);
    }

    @Override
    public void login(LoginStrategy.LoginRequest request, OauthCallback callback) {
        login(callback);
    }
}
