/*
 * Runnable that re-enables the send button of the dialog held by a SmsRequestCallback, then toasts
 * ErrorCodeInfo's message for the result code when one exists.
 */
package com.tencent.ysdk.shell;

class SmsResultTask implements Runnable {
    
    final SmsRequestCallback callback;
    final int resultCode;
    
    SmsResultTask(SmsRequestCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }
    
    @Override
    public void run() {
        // The button is re-enabled for every result code, so the user can always retry.
        SendPhoneSmsDialog.setSendButtonDisabled(callback.dialog, false);
        ErrorCodeInfo error = ErrorCodeInfo.fromCode(resultCode);
        if (error.hasMessage()) {
            ToastUtil.show(error.getMessage(resultCode));
        }
    }
}
