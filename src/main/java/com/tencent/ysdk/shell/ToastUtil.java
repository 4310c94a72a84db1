/*
 * Builds a short toast with the SDK's context and posts it to the main looper, whatever thread
 * calls show.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Shows the SDK's short messages, from any thread.
 */
public class ToastUtil {
    public static void show(final String text) {
        // A new main-looper Handler per call; the toast shows after whatever is already queued
        // there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkContext.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
