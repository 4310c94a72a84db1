/*
 * Small UI helpers; runOnUiThread posts to the main looper the same way ToastUtil does.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * UI helpers of the login.
 */
public class UiUtils {
    public static void showDialog(Dialog dialog) {
        // No thread switch here: show runs on the calling thread, which Android needs to be the
        // main thread.
        dialog.show();
    }

    /** Runs UI work on the main thread. */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
