package com.tencent.ysdk.shell;

/**
 * The login UI's own events: closed by the player, loading shown or hidden, loading timed out.
 */
public interface LoginUiListener {
    void onLoginUiClose();

    void showLoading();

    void hideLoading();

    void onTimeoutDismiss();
}
