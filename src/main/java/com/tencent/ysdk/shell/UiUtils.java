package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs UI work on the main thread.
 */
public class UiUtils {
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
