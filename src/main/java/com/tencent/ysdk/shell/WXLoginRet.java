/*
 * Holds one WX login result: applyResponse copies the backend's answer into the inherited login
 * fields and these WX fields. It turns the relative access-token lifetime into an absolute time,
 * and it renews the refresh-token expiry only when the token changes. Both expiry fields are
 * seconds since the epoch, read from the device clock.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A WX login as the WX module keeps it: the authorization code, the tokens with their expiry
 * times (seconds since the epoch), and the backend's error code.
 */
public class WXLoginRet extends UserLoginRet {
    /** A WX refresh token lasts 30 days from its grant; the backend does not say so itself. */
    private static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 60 * 60;

    public String code = "";
    public String accessToken = "";
    public String refreshToken = "";
    public long atkExpire;
    public long rtkExpire;
    public int errorCode;
    public int firstLogin;
    public String nickName = "";

    public WXLoginRet() {
        platform = ePlatform.WX.val();
    }

    /** 1 when this was the user's first login, else 0. */
    public int getUserType() {
        return firstLogin;
    }

    /** Takes the backend's answer to a code or token login: the user, the tokens and their expiry. */
    public void applyResponse(WXFirstLoginResponse response) {
        long now = System.currentTimeMillis() / 1000;
        // This runs before refreshToken is overwritten below, so it compares the old token with
        // the new one. For example, with now at 1000 and an unchanged token, rtkExpire is kept; a
        // new token sets it to 1000 + 2592000.
        if (rtkExpire == 0 || !refreshToken.equals(response.refreshToken)) {
            rtkExpire = now + REFRESH_TOKEN_SECONDS;
        }
        ret = 0;
        flag = 0;
        msg = response.msg;
        open_id = response.openid;
        accessToken = response.accessToken;
        refreshToken = response.refreshToken;
        atkExpire = now + response.atkExpire;
        pf = response.pf;
        pf_key = response.pfKey;
        setRegChannel(response.regChannel);
        firstLogin = response.firstLogin;
        nickName = response.nickname;
    }
}
