/*
 * YSDKLoginManager implements it and only logs the new visibility.
 */
package com.tencent.ysdk.module.user;

/**
 * Told when the login UI shows or hides.
 */
public interface IYsdkLoginUiCallback {
    void onLoginUiVisibleChanged(boolean visible);
}
