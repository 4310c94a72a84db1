/*
 * Shows the dialog unless its owner activity is finishing; a dialog with no owner activity is
 * always shown.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows the SDK's dialogs, unless the activity they belong to is going away.
 */
public class DialogManager {
    public static void show(Dialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        if (owner == null || !owner.isFinishing()) {
            dialog.show();
        }
    }
}
