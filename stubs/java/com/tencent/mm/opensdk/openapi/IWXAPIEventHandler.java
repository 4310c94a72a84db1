/*
 * Stand-in for the WX open SDK's receiver (com.tencent.mm.opensdk, not available here): the app's
 * entry activity gets the WX app's requests and answers through it.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
