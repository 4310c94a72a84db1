package com.tencent.ysdk.shell;

/**
 * The SDK's login entry: which environment the game runs in.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Whether the game runs in a cloud gaming environment; this build has no cloud login. */
    public boolean isCloudEnv() {
        return false;
    }

    public String getCloudChannelId() {
        return "";
    }
}
