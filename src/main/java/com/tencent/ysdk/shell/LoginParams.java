/*
 * Holds one launch's login info, read leniently from the host's JSON and checked separately by
 * isValid. There are only getters, so values are fixed once read.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

/**
 * The cloud host's launch info for a login: its mode (see PlatformUtils), the platform the player
 * chose on the host, the player's open id and the host's token for it.
 */
public class LoginParams {
    private int loginMode;
    private ePlatform platform = ePlatform.None;
    private String openId = "";
    private String token = "";

    /** The params of a host event: {"loginMode", "platform", "openid", "token"}. */
    public static LoginParams fromJson(JSONObject json) {
        LoginParams params = new LoginParams();
        // opt calls never throw: a missing mode is 0, a missing platform maps through getEnum(0),
        // and missing strings become empty.
        params.loginMode = json.optInt("loginMode");
        params.platform = ePlatform.getEnum(json.optInt("platform"));
        params.openId = json.optString("openid");
        params.token = json.optString("token");
        return params;
    }

    /** A known mode, a platform and a token. */
    public static boolean isValid(LoginParams params) {
        // The mode must lie from MODE_FREE to MODE_GAME_INNER inclusive; the open id is not
        // checked, so an empty one still passes.
        return params != null && params.loginMode >= PlatformUtils.MODE_FREE && params.loginMode <= PlatformUtils.MODE_GAME_INNER
                && params.platform != ePlatform.None && !StringUtils.isEmpty(params.token);
    }

    public int getLoginMode() {
        return loginMode;
    }

    public ePlatform getPlatform() {
        return platform;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The token is left out of this text.
        return "LoginParams{loginMode=" + loginMode + ", platform=" + platform + ", openid=" + openId + "}";
    }
}
