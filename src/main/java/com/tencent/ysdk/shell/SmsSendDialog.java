/*
 * Shows a loading spinner while it sends the code to callback.phone, then hands the answer to the
 * callback.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

/**
 * The spinner while the SMS code is sent to the number; the answer goes to the callback.
 */
public class SmsSendDialog extends CommonLoadingDialog {
    public SmsSendDialog(Activity activity, final SmsRequestCallback callback) {
        super(activity);
        // The spinner cannot be cancelled, so it stays up until the answer arrives.
        setCancelable(false);
        RequestDispatcher.getInstance().dispatch(new SendSmsVerifyCodeRequest(callback.phone, response -> {
            // Dismissed before the callback runs, so the code step does not open under the
            // spinner.
            dismiss();
            callback.onResponse(response);
        }));
    }
}
