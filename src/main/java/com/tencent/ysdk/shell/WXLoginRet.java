package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A WX login as the WX module keeps it: the authorization code, the tokens with their expiry
 * times, and the backend's error code.
 */
public class WXLoginRet extends UserLoginRet {
    public String code = "";
    public String accessToken = "";
    public String refreshToken = "";
    public long atkExpire;
    public long rtkExpire;
    public int errorCode;

    public WXLoginRet() {
        platform = 2;
    }
}
