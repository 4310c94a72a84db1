/*
 * Stand-in for the WX open SDK's share (com.tencent.mm.opensdk, not available here): the app asks
 * the WX app to send a message to a chat the user picks (the session scene) or to the user's
 * timeline; the answer says whether it was sent.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
