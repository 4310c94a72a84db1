/*
 * Each method is one way a login's real-name and anti-addiction check can end; only
 * onVisitorSwitch and onAddictionPassed carry data.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * How AccountManager's real-name and anti-addiction checks end a login.
 */
public interface RealNameCallback {
    void onNotRegisterRealname();

    void onRealNameRequired();

    void onVisitorSwitch(int visitorSwitch);

    void onAddictionPassed(AntiAddictRet ret);

    void onVisitorLogin();
}
