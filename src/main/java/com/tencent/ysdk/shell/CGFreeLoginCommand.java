/*
 * Stores the host's launch info and then starts the cloud login with it.
 */
package com.tencent.ysdk.shell;

/**
 * The host logs the player in now, with this launch info.
 */
public class CGFreeLoginCommand extends CGCommand {
    public CGFreeLoginCommand(String params) {
        super(params);
    }

    @Override
    public void execute() {
        LoginParams launchInfo = LoginParams.fromJson(params);
        // Must come first: CloudLoginManager.login launches the stored launch info, not the
        // platform it is given.
        CloudLoginManager.getInstance().setLaunchInfo(launchInfo);
        CloudLoginManager.getInstance().login(launchInfo.getPlatform());
    }
}
