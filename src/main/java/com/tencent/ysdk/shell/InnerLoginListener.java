/*
 * Declares the single callback through which parts of the SDK receive a login result as a
 * UserLoginRet.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The SDK's own listener for login results, registered through UserLoginManager.addLoginListener.
 */
public interface InnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
