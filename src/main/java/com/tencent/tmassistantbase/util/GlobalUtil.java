/*
 * Process-wide holder of one application context, set by setContext and cleared by destroy.
 */
package com.tencent.tmassistantbase.util;

import android.content.Context;

/** Holds the application context for the download and self-update SDK. */
public class GlobalUtil {

    private static final GlobalUtil sInstance = new GlobalUtil();
    private volatile Context mContext;

    public static GlobalUtil getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        // Keeps the application context instead of the one passed in, so a passed activity is not
        // retained. A null argument throws here.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        // Null before setContext and after destroy.
        return mContext;
    }

    public void destroy() {
        mContext = null;
    }
}
