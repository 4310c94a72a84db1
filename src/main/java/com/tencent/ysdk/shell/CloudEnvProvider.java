package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The cloud gaming environment's facts.
 */
public class CloudEnvProvider {
    public static String getCloudPlatformId() {
        return "";
    }

    /** The platform a login is made on: the cloud platform's id in a cloud environment. */
    public static String getPlatform(ePlatform platform) {
        return LoginManager.getInstance().isCloudEnv() ? getCloudPlatformId() : platform.pfStr();
    }
}
