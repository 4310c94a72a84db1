/*
 * Returns the YSDK_EXTEND_INFO setting from ConfigSwitch, or an empty string when it is unset.
 */
package com.tencent.ysdk.shell;

/**
 * The extra information the app gives in its settings for the SDK's reports.
 */
public class ExtendInfoUtil {
    public static String getExtendInfo() {
        return ConfigSwitch.getString("YSDK_EXTEND_INFO", "");
    }
}
