/*
 * Reuses the verify-login request but sends the code to /auth/wx_code_login. Only the path and the
 * added code parameter change; the parent's other query parameters and its response handling stay
 * as they are.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's WX code login: the authorization code that WX gave is exchanged for the user's
 * tokens. It carries the verify login's parameters, with the code in place of tokens, and answers
 * the same WXFirstLoginResponse.
 */
public class WXCodeLoginRequest extends WxVerifyLoginRequest {
    private final String code;

    public WXCodeLoginRequest(String openId, String code, int loginType, ResponseCallback callback) {
        // The token fields go to the parent empty and its number as 0, since the code stands in
        // for them.
        super(loginType, openId, "", "", "", 0, callback);
        this.code = code;
    }

    @Override
    protected String getUrl() {
        // Only an exact "/auth/wx_verify_login?" in the parent's URL is rewritten:
        // ".../auth/wx_verify_login?a=1" becomes ".../auth/wx_code_login?code=X&a=1", with X the
        // encoded code. A URL without that text is sent unchanged.
        return super.getUrl().replace("/auth/wx_verify_login?",
                "/auth/wx_code_login?code=" + UrlEncoder.encode(code) + "&");
    }
}
