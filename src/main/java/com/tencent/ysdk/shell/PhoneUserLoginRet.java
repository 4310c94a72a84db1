/*
 * Phone-platform login result that reads expirations from the tokens stored under type 7 (access)
 * and type 8 (refresh) and decides whether the cached credentials are still usable.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

public class PhoneUserLoginRet extends UserLoginRet {

    private String sessionId;

    public PhoneUserLoginRet() {
        super();
        // Tagged with the Phone platform at construction.
        platform = ePlatform.Phone.val();
    }

    public long getAccessTokenExpiration() {
        UserToken accessToken = getTokenByType(7);
        return accessToken.expiration;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getRefreshTokenExpiration() {
        UserToken refreshToken = getTokenByType(8);
        return refreshToken.expiration;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 判断登录凭证是否过期
     */
    public boolean isCertificateExpired() {
        // 检查access_token和refresh_token
        UserToken accessToken = getTokenByType(7);
        // Expirations are compared in seconds. With open_id and both token values present and
        // curTime 1000, a refresh expiration of 2000 gives false. With refresh 900 and access 950
        // it gives true; with access exactly 1000 it gives false, because the access check is
        // strictly greater.
        UserToken refreshToken = getTokenByType(8);
        if (TextUtils.isEmpty(open_id) || TextUtils.isEmpty(accessToken.value) || TextUtils.isEmpty(refreshToken.value)) {
            Logger.info("YSDK_LOGIN", "isLoginCertificateExpire isCacheInValid true");
            // 缓存数据不完整
            return true;
        } else {
            long curTime = System.currentTimeMillis() / 1000;
            Logger.info("YSDK_LOGIN", "isLoginCertificateExpire curTime= " + curTime + " , expiration= " + refreshToken.expiration);
            if (curTime < refreshToken.expiration) {
                // refresh 未过期
                return false;
            } else {
                // refresh 过期，判断access是否过期
                return curTime > accessToken.expiration;
            }
        }
    }

    @Override
    public String toString() {
        String value = "";
        value += "access_token : " + getAccessToken() + "\n";
        value += "access_token_expire : " + getAccessTokenExpiration() + "\n";
        value += "refresh_token :" + getRefreshToken() + "\n";
        value += "regChannel" + getRegChannel() + "\n";
        // The parent's text comes first, followed by the phone-specific token fields.
        value = "PhoneUserLoginRet : " + "\n" + super.toString() + value;

        return value;
    }
}
