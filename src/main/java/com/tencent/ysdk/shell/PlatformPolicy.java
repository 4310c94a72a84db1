/*
 * One shared instance answers whether a platform is outside the four the SDK logs in with, and
 * logs each login's platform and flag.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Which platforms a login may go to: those the SDK logs in with.
 */
public class PlatformPolicy {
    private static final PlatformPolicy instance = new PlatformPolicy();

    public static PlatformPolicy getInstance() {
        return instance;
    }

    public boolean isUnsupported(ePlatform platform) {
        // Any platform not listed counts as unsupported, and a null platform throws
        // NullPointerException.
        switch (platform) {
            case QQ:
            case WX:
            case Guest:
            case Phone:
                return false;
            default:
                return true;
        }
    }

    public void onLoginResult(UserLoginRet ret) {
        // Only logs; it leaves the result unchanged.
        Logger.debug("YSDK.PlatformPolicy", ePlatform.getEnum(ret.platform).pfStr() + " login flag " + ret.flag);
    }
}
