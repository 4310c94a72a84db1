/*
 * Binds content into a LinearLayout through bindContainer, with finish as its other call.
 */
package com.tencent.ysdk.shell;

import android.widget.LinearLayout;

/**
 * Fills a menu item's tips container.
 */
public interface ItemBinder {
    void bindContainer(LinearLayout container);

    void finish();
}
