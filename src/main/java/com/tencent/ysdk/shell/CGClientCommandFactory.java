/*
 * Turns an event name into a command object built with the raw params string. Empty names, unknown
 * names and PLATFORM_REMOTE_EVENT all return the shared EmptyCGCommand rather than null, so the
 * result can be run without a null check.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

/**
 *   消息分发，分发消息给各个命令对象
 */
public class CGClientCommandFactory {
    public static CGCommand createCommand(String event, String params) {

        // TextUtils.isEmpty treats null and an empty name alike.
        if (TextUtils.isEmpty(event)) {
            Logger.debug("YSDK_CG_LOGIN", "createCGClientCommand empty event");
            return EmptyCGCommand.getInstance();
        }
        Logger.debug("YSDK_CG_LOGIN", "createCGClientCommand event= " + event);
        switch (event) {
            // cg 下发打开调试界面命令
            case "SHOW_CG_DEBUG_VIEW":
                return new CGDebugViewCommand(params);
            case "PLATFORM_REMOTE_EVENT":
                break;
            case "AUTH_LOGIN_CANCEL_FAIL":
                return new AuthLoginCancelCommand(params);
            case "CG_INIT_YSDK_EVENT":
                return new CGInitYsdkCommand(params);
            case "CG_YSDK_PHONE_OAUTH_LOGIN_EVENT":
                return new CGPhoneOauthLoginCommand(params);
            case "CG_YSDK_FREE_LOGIN_EVENT":
                return new CGFreeLoginCommand(params);
            default:
                break;
        }
        return EmptyCGCommand.getInstance();
    }
}
