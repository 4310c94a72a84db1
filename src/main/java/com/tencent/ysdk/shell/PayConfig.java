/*
 * Reads pay settings from the config switches, the SDK context and the current login record.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The pay settings: whether the game runs in the app store's pay sandbox, the app and offer it pays
 * for, and what the payer's session is known by.
 */
public class PayConfig {
    public static boolean isSandbox() {
        // Off unless the switch is set.
        return ConfigSwitch.getBoolean("YSDK_PAY_SANDBOX", false);
    }

    public static String getPackageName() {
        return SdkContext.getInstance().getContext().getPackageName();
    }

    public static String getOfferId() {
        return SdkContext.getInstance().getOfferId();
    }

    /** The kind of id the payer is known by: the platform's open id. */
    public static String getSessionId() {
        return "openid";
    }

    /** The kind of key a pay's openKey is: the login's pay token, or its access token where it has none. */
    public static String getSessionType() {
        // Makes the same pay-token-or-access-token choice that PayModule makes for openKey, so
        // sessionType and openKey agree.
        return UserLoginManager.getInstance().getLoginRet().getPayToken().isEmpty() ? "access_token" : "pay_token";
    }
}
