package com.tencent.ysdk.shell;

import android.app.Dialog;

/**
 * UI helpers of the login.
 */
public class UiUtils {
    public static void showDialog(Dialog dialog) {
        dialog.show();
    }
}
