/*
 * Parses a phone login answer into a PhoneUserLoginRet: the account fields, plus an access and a
 * refresh token whose lifetimes are turned into absolute expiration times.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserToken;

/**
 * A phone login the backend granted, by one-click or by SMS code: the player's phone login record
 * with its access (type 7) and refresh (type 8) tokens; ret is not 0 when it was refused.
 */
public class AuthResult extends BaseResponse {
    public final PhoneUserLoginRet loginRet = new PhoneUserLoginRet();

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        loginRet.open_id = json.optString("openid");
        loginRet.pf = json.optString("pf");
        loginRet.pf_key = json.optString("pfKey");
        loginRet.setRegChannel(json.optString("regChannel"));
        // The backend gives lifetimes in seconds, and adding them to the current time in seconds
        // makes them absolute. For example, atk_expire 7200 at now 1000 gives an expiration of
        // 8200.
        long now = System.currentTimeMillis() / 1000;
        // Both tokens are always added. When a field is missing, its token gets an empty value and
        // expires now, because optLong gives 0.
        loginRet.token.add(token(7, json.optString("atk"), now + json.optLong("atk_expire")));
        loginRet.token.add(token(8, json.optString("rtk"), now + json.optLong("rtk_expire")));
    }

    /** A token of the type, expiring at the time in seconds. */
    static UserToken token(int type, String value, long expiration) {
        UserToken token = new UserToken();
        token.type = type;
        token.value = value;
        token.expiration = expiration;
        return token;
    }
}
