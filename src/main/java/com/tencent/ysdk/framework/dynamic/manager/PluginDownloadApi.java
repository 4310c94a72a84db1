/*
 * An eagerly created singleton whose pluginOdex runs PluginManager.loadPlugin with the preload
 * flag set and returns its result.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * Prepares a downloaded plugin before it is used.
 */
public class PluginDownloadApi {
    /**
     * Built when the class loads, so getPluginDownloadApi needs no locking.
     */
    private static final PluginDownloadApi sInstance = new PluginDownloadApi();

    public static PluginDownloadApi getPluginDownloadApi() {
        return sInstance;
    }

    /** Loads the plugin once as a preload, which leaves its optimized code ready for the real load. */
    public boolean pluginOdex(Context context, PluginFileInfo fileInfo) {
        return PluginManager.getInstance().loadPlugin(context, fileInfo, true);
    }
}
