package com.tencent.ysdk.shell;

/**
 * The cloud gaming environment's facts.
 */
public class CloudEnvProvider {
    public static String getCloudPlatformId() {
        return "";
    }
}
