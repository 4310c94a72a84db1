/*
 * Shows at most one CommonLoadingDialog, timed on a main-looper handler. showLoading replaces any
 * dialog already shown and arms the timeout. hideLoading disarms the timeout and drops the
 * listener. The timeout hides the dialog before telling the listener.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The login's loading spinner over the top activity; after TIMEOUT_MILLIS it goes and its listener
 * hears of the timeout.
 */
public class LoadingManager {
    public static final long TIMEOUT_MILLIS = 15000;
    private static final LoadingManager instance = new LoadingManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CommonLoadingDialog dialog;
    private LoginUiListener listener;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // The listener is copied first because hideLoading clears the field; the callback then
            // comes after the dialog is gone.
            LoginUiListener timedOut = listener;
            hideLoading();
            if (timedOut != null) {
                timedOut.onTimeoutDismiss();
            }
        }
    };

    public static LoadingManager getInstance() {
        return instance;
    }

    public void showLoading(LoginUiListener listener) {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        // With no live activity nothing is shown and no timeout is armed, so this listener never
        // hears of a timeout.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Clears an earlier dialog and its pending timeout, so only the newest listener can time
        // out.
        hideLoading();
        this.listener = listener;
        dialog = new CommonLoadingDialog(activity);
        dialog.show();
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    public void hideLoading() {
        handler.removeCallbacks(timeout);
        listener = null;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
