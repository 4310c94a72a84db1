/*
 * Forwards a successful send to the dialog's code step, and posts an SmsResultTask to the dialog's
 * handler for any failure.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;

/**
 * The answer to sending the SMS code from the number dialog: once sent, the code step opens;
 * else the dialog, if still shown, gets its button back and the error's toast.
 */
class SmsRequestCallback implements ResponseCallback<SendSmsVerifyCodeResponse> {
    final SendPhoneSmsDialog dialog;
    final String phone;

    SmsRequestCallback(SendPhoneSmsDialog dialog, String phone) {
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onResponse(SendSmsVerifyCodeResponse response) {
        if (response.ret == 0) {
            dialog.submitSmsCode(phone, response.getSmsSeq());
            return;
        }
        // A null handler means nothing is posted, so a failure after the dialog is gone is
        // dropped.
        Handler handler = dialog.handler;
        if (handler != null) {
            // A nonzero flag is preferred over ret: flag 0 with ret -1 posts -1, and flag 5 with
            // ret -1 posts 5.
            handler.post(new SmsResultTask(this, response.flag != 0 ? response.flag : response.ret));
        }
    }
}
