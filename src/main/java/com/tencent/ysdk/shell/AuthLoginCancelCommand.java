/*
 * Turns the host's report of a cancelled or failed platform login into a failure of the pending
 * cloud login, passing on the flag and message the host sent.
 */
package com.tencent.ysdk.shell;

/**
 * The platform login that the host was asked for was cancelled or failed on the player's device:
 * the cloud login fails with the host's flag.
 */
public class AuthLoginCancelCommand extends CGCommand {
    public AuthLoginCancelCommand(String params) {
        super(params);
    }

    @Override
    public void execute() {
        // The defaults apply when params lacks flag or msg.
        CloudLoginManager.getInstance().module().loginCallback.onLoginFail(params.optInt("flag", 3104), params.optString("msg", "auth login cancel"));
    }
}
