package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The pay settings: whether the game runs in the app store's pay sandbox, and the app it pays for.
 */
public class PayConfig {
    public static boolean isSandbox() {
        return ConfigSwitch.getBoolean("YSDK_PAY_SANDBOX", false);
    }

    public static String getPackageName() {
        return SdkContext.getInstance().getContext().getPackageName();
    }
}
