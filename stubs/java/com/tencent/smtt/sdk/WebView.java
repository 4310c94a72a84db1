/*
 * Stand-in for the X5 browser core's WebView (com.tencent.smtt.sdk), which can't be had here: the
 * system WebView, which has every member the SDK's pages use.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Unlike X5's WebView, a FrameLayout wrapping its view, this class is itself a system WebView.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
