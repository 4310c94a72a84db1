/*
 * Only stores the launch info; unlike the free login command, no login starts here.
 */
package com.tencent.ysdk.shell;

/**
 * The host hands the SDK its launch info, the login the game's own login then uses.
 */
public class CGInitYsdkCommand extends CGCommand {
    public CGInitYsdkCommand(String params) {
        super(params);
    }

    @Override
    public void execute() {
        CloudLoginManager.getInstance().setLaunchInfo(LoginParams.fromJson(params));
    }
}
