/*
 * Stand-in for the WX open SDK's login (com.tencent.mm.opensdk, not available here): the app asks
 * the WX app for the user's consent to the given scope; the answer carries the authorization
 * code that the app's backend exchanges for the user's tokens.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
