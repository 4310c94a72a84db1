/*
 * A non-empty value stored by the debug panel under KEY_ENV overrides the YSDK_ENV setting, which
 * defaults to "formal". getEnvValue maps "test" to the test label and any other value to the
 * formal label.
 */
package com.tencent.ysdk.shell;

/**
 * The backend environment: "formal" or "test", as the debug panel last chose it, else as the app's
 * settings name it.
 */
public class EnvUtil {
    static final String KEY_ENV = "ysdk_debug_env";

    public static String getEnv() {
        Object chosen = KeyValueStore.get(KEY_ENV, "");
        return "".equals(chosen) ? ConfigSwitch.getString("YSDK_ENV", "formal") : String.valueOf(chosen);
    }

    /** The environment as the debug panel shows it. */
    public static String getEnvValue() {
        return "test".equals(getEnv()) ? "测试环境 (test)" : "正式环境 (formal)";
    }
}
