/*
 * Stand-in for the WX open SDK's API (com.tencent.mm.opensdk, not available here): the app's line
 * to the WX app, com.tencent.mm.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Whether the WX app is on the device. */
    boolean isWXAppInstalled();

    /** Hands the request to the WX app; false when that can't be done. */
    boolean sendReq(BaseReq req);

    /** Reads the WX app's request or answer from an intent it sent; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
