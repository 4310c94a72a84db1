/*
 * Parses the backend's game-inner login answer into a UserLoginRet, and getLoginRet stamps the
 * outcome from the common ret and msg fields onto it.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The game-inner QQ login's answer, as the QQ login result: ret and flag 0 with the open id, the
 * access and pay tokens and the pay facts, else ret 1 and the backend's code as the flag.
 */
public class GameInnerLoginResponse extends BaseResponse {
    private final UserLoginRet loginRet = new UserLoginRet();

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        loginRet.platform = ePlatform.QQ.val();
        loginRet.open_id = json.optString("openid");
        loginRet.pf = json.optString("pf");
        loginRet.pf_key = json.optString("pfKey");
        long now = System.currentTimeMillis() / 1000;
        // Expiry is in absolute seconds: with now at 1000 and atk_expire 7200, both tokens expire
        // at 8200, because the pay token reuses the access token's lifetime.
        loginRet.token.add(AuthResult.token(1, json.optString("atk"), now + json.optLong("atk_expire")));
        loginRet.token.add(AuthResult.token(2, json.optString("pay_token"), now + json.optLong("atk_expire")));
        loginRet.create_timestamp = System.currentTimeMillis();
    }

    public UserLoginRet getLoginRet() {
        // Any nonzero backend ret becomes ret 1 while flag keeps the exact code, so ret 1004 gives
        // ret 1 and flag 1004.
        loginRet.ret = ret == 0 ? 0 : 1;
        loginRet.flag = ret;
        loginRet.msg = msg;
        return loginRet;
    }
}
