/*
 * Lazily creates one background looper thread, with a handler on it that all callers share.
 */
package com.tencent.tmassistantbase.util;

import android.os.Handler;
import android.os.HandlerThread;

/** The self-update client's background handler, where it starts downloads, merges and installs. */
public class HandlerUtils {
    private static Handler sDefaultHandler;

    /**
     * synchronized, so two first callers cannot start two threads. Nothing here quits the thread.
     */
    public static synchronized Handler getDefaulHandler() {
        if (sDefaultHandler == null) {
            HandlerThread thread = new HandlerThread("selfupdate_default");
            thread.start();
            sDefaultHandler = new Handler(thread.getLooper());
        }
        return sDefaultHandler;
    }
}
