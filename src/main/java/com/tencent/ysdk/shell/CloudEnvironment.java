/*
 * These are the calls CloudLoginManager makes on the cloud side. A login there can go through the
 * host (loginWith, launch) or through a stored record (loginWithCloudRecord, loginInBackground).
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The cloud gaming host as the SDK sees it: whether the game runs on one, its facts, the events
 * sent to it, and the logins it starts.
 */
public interface CloudEnvironment {
    boolean isCloudEnv();

    void sendGameEvent(String paramsData);

    /**
     * Returns whether the host took the login.
     */
    boolean loginWith(ePlatform platform);

    String getCloudChannelId();

    String getCloudPlatformId();

    String getClientOpenId();

    String getClientOfferId();

    String getCloudBizId();

    /**
     * A bit mask that is tested against the LoginUiParams bits, as CgLoginStrategy does.
     */
    int getSupportLoginPlatforms();

    String getLinkId();

    boolean canUseH5Pay();

    UserLoginRet getLaunchRecord();

    void loginWithCloudRecord(UserLoginRet record);

    void loginInBackground();

    void login();

    Object getPlatformObject();

    void setLoginParams(LoginParams params);

    void launch(LoginParams params);
}
