/*
 * Holds the close button of one screen's toolbar. A click calls BrowserManager.closeWebView for
 * the type captured at construction. hideCloseButton hides the button by posting to the main
 * thread, so callers on any thread can use it.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.view.View;

import com.tencent.ysdk.shell.ResourceUtil;
import com.tencent.ysdk.shell.TaskExecutor;

/**
 * The bar above an SDK browser page; its close button closes the page.
 */
public class BrowserToolbar {
    private final View closeButton;

    BrowserToolbar(View page, final int type) {
        closeButton = page.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserManager.closeWebView(type);
            }
        });
    }

    /** May be called from any thread. */
    public void hideCloseButton() {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // GONE takes the button out of the layout instead of leaving an empty space.
                closeButton.setVisibility(View.GONE);
            }
        });
    }
}
