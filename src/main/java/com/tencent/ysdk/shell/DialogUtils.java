/*
 * Shows the dialog only when it has an owner activity that is neither finishing nor destroyed, and
 * returns whether it did; unlike DialogManager, a missing owner blocks the show.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows a dialog when its activity can still show one.
 */
public class DialogUtils {
    public static boolean showIfPossible(Dialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
            return false;
        }
        dialog.show();
        return true;
    }
}
