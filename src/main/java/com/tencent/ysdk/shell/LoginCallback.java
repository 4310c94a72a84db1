/*
 * Receives the outcome of one cloud login: a LoginInfo on success, or a flag and a message on
 * failure.
 */
package com.tencent.ysdk.shell;

/**
 * The outcome of a cloud login.
 */
public interface LoginCallback {
    void onLoginSucc(LoginInfo info);

    void onLoginFail(int flag, String msg);
}
