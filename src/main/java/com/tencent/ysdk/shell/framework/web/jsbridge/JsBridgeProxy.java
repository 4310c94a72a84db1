package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The bridge of the SDK browser's pages: every method of BaseJsBridgeProxy, for the screen type
 * it serves.
 */
public class JsBridgeProxy extends BaseJsBridgeProxy {
    public JsBridgeProxy(WebView webView, Context context, int webViewType) {
        super(webView, context, webViewType);
    }
}
