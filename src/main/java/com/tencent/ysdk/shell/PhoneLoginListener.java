/*
 * Callbacks through which each phone login step reports progress, cancellation, errors and the
 * granted login.
 */
package com.tencent.ysdk.shell;

/**
 * The phone login's progress and outcome: loading shown or hidden, a step finished, the player
 * cancelled, an error, or the login the backend granted.
 */
public interface PhoneLoginListener {
    void onShowLoading();

    void onCancel();

    void onFinish();

    void onHideLoading();

    void onError(int ret, int flag, String msg);

    void onAuthResult(AuthResult authResult);
}
