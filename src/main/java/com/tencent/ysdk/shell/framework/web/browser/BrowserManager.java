/*
 * Keeps at most one full-screen Dialog per screen type in a static map. open builds a Screen and
 * shows it the first time a type is used; later calls reuse that Screen even when a different
 * activity is passed. The dismiss listener is the only place an entry leaves the map, so
 * closeWebView, the toolbar's close button and any other dismissal all end in the same cleanup.
 * The other lookups by type return null or do nothing once a screen is gone.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.ResourceUtil;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridgeProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK browser: one full-screen page over the game's activity per screen type, with a toolbar
 * and a WebView whose jsb:// links go to the page's bridge. The game's pause and resume reach
 * every open page.
 */
public class BrowserManager {
    /**
     * Keyed by screen type; an entry lives from open until its dialog is dismissed.
     */
    private static final Map<Integer, Screen> screens = new ConcurrentHashMap<>();

    private static class Screen {
        final Dialog dialog;
        final WebView webView;
        final JsBridgeProxy proxy;
        final BrowserToolbar toolbar;
        final View errorView;

        Screen(Activity activity, final int type) {
            dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_browser"));
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            // The proxy is given the screen type so that it can act per type, as in its
            // onWebViewClose.
            proxy = new JsBridgeProxy(webView, activity, type);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    if (url.startsWith("jsb://")) {
                        proxy.invoke(url);
                        return true;
                    }
                    return false;
                }
            });
            ViewGroup content = dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_content"));
            // Index 0 puts the WebView first in the content container, behind any views the layout
            // already holds there.
            content.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            errorView = dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_error"));
            toolbar = new BrowserToolbar(dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_toolbar")), type);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The map entry is dropped first so that a later open for this type builds a
                    // fresh Screen; the proxy is told before the WebView it uses is destroyed.
                    screens.remove(type);
                    proxy.onWebViewClose();
                    webView.destroy();
                }
            });
        }
    }

    /** Loads the url in the screen of its type, opening the screen on the activity if needed. */
    public static void open(Activity activity, String url, int type) {
        Screen screen = screens.get(type);
        // Only a newly built screen is shown; an existing one just loads the new URL, and the
        // activity argument is then unused.
        if (screen == null) {
            screen = new Screen(activity, type);
            screens.put(type, screen);
            screen.dialog.show();
        }
        screen.webView.loadUrl(url);
    }

    /** May be called from any thread. */
    public static void closeWebView(final int type) {
        // The lookup also runs on the main thread, so a screen dismissed in the meantime is simply
        // skipped.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Screen screen = screens.get(type);
                if (screen != null) {
                    screen.dialog.dismiss();
                }
            }
        });
    }

    public static BrowserToolbar getToolbar(int type) {
        Screen screen = screens.get(type);
        return screen == null ? null : screen.toolbar;
    }

    public static void showErrorPage(int type, boolean show) {
        Screen screen = screens.get(type);
        if (screen != null) {
            screen.errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static void onPause() {
        // Pauses both the WebView and its bridge on every open screen; onResume mirrors this.
        for (Screen screen : screens.values()) {
            screen.webView.onPause();
            screen.proxy.onPause();
        }
    }

    public static void onResume() {
        for (Screen screen : screens.values()) {
            screen.webView.onResume();
            screen.proxy.onResume();
        }
    }
}
