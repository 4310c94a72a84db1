/*
 * Stand-in for the WX open SDK's wakeup by a message (com.tencent.mm.opensdk, not available here):
 * the WX app asks the app to show a message the user opened in WX, with the user's country and
 * language.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message = new WXMediaMessage();
        public String lang;
        public String country;
    }
}
