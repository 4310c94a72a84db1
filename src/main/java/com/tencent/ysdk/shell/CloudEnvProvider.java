/*
 * Reads cloud facts through CloudLoginManager's module, which is made on first use.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The cloud gaming environment's facts.
 */
public class CloudEnvProvider {
    public static String getCloudPlatformId() {
        return CloudLoginManager.getInstance().module().getCloudPlatformId();
    }

    /** The platform a backend request names: the cloud host's platform id there, else the platform's number. */
    public static String getPlatform(ePlatform platform) {
        // Example: outside the cloud, a platform whose val() is 2 is sent as "2".
        return CloudLoginManager.getInstance().isCloudEnv() ? getCloudPlatformId() : String.valueOf(platform.val());
    }
}
