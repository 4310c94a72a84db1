/*
 * Implemented once per cloud login mode and chosen by LoginDispatcher.forMode.
 */
package com.tencent.ysdk.shell;

/**
 * One cloud login mode's way to log in; the outcome goes to the callback.
 */
public interface LoginHandler {
    void login(LoginParams params, LoginCallback callback);
}
