/*
 * Adds two BBS share bridge methods to BaseJsBridgeProxy. Each takes the call's Uri, seqId, method
 * name and callback, and answers through mJsBridge. onWebViewClose tells BbsShareHelper when the
 * screen of its page type closes; for other types it does nothing.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.BbsShareHelper;

/**
 * The bridge of the SDK browser's pages: every method of BaseJsBridgeProxy, for the screen type
 * it serves, and the BBS share page's: its image and its word on the post.
 */
public class JsBridgeProxy extends BaseJsBridgeProxy {
    public JsBridgeProxy(WebView webView, Context context, int webViewType) {
        super(webView, context, webViewType);
    }

    /** The BBS share's image as a PNG data URL; code -2 when no share is open. */
    public void getBbsShareImage(Uri uri, int seqId, String method, String callback) throws Exception {
        String image = BbsShareHelper.getImage();
        if (image == null) {
            // A null image is answered with code -2 and an empty result; otherwise the image goes
            // back as the result with code 0.
            mJsBridge.response(callback, seqId, method, -2);
        } else {
            mJsBridge.response(callback, seqId, method, image);
        }
    }

    /** How the BBS post went: ret 0 posted, else its error code with msg. */
    public void bbsShareResult(Uri uri, int seqId, String method, String callback) {
        // Integer.parseInt throws when ret is missing or not a number, so the page is answered
        // only after BbsShareHelper has taken the result.
        BbsShareHelper.onResult(Integer.parseInt(uri.getQueryParameter("ret")), uri.getQueryParameter("msg"));
        mJsBridge.response(callback, seqId, method, "");
    }

    @Override
    public void onWebViewClose() {
        if (webViewType == BbsShareHelper.PAGE_TYPE) {
            BbsShareHelper.onPageClosed();
        }
    }
}
