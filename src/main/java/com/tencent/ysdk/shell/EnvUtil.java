package com.tencent.ysdk.shell;

/**
 * The backend environment the app's settings name: "formal" or "test".
 */
public class EnvUtil {
    public static String getEnv() {
        return ConfigSwitch.getString("YSDK_ENV", "formal");
    }
}
