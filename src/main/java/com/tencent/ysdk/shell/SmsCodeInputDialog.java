/*
 * Second step of phone login: shows the number, reads the typed code, and sends an SmsLoginRequest
 * for that number and smsSeq. A failed result leaves the dialog open for another try, and a
 * successful one closes it and goes to the listener.
 */
package com.tencent.ysdk.shell;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The SMS-code step of the phone login: the player types the code sent to the number; the right
 * code logs in, a wrong one is told in a toast and may be typed again.
 */
public class SmsCodeInputDialog extends BaseDialog {
    private final String phone;
    private final String smsSeq;

    public SmsCodeInputDialog(String phone, String smsSeq, PhoneLoginListener callback) {
        super(SdkContext.getInstance().getActivity(), callback);
        this.phone = phone;
        this.smsSeq = smsSeq;
    }

    @Override
    protected String getLayoutName() {
        return "com_tencent_ysdk_phone_sms_code";
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_sms_phone"))).setText(phone);
        final EditText input = findViewById(ResourceUtil.getId("com_tencent_ysdk_sms_code_input"));
        // The code is read when the button is clicked, not when the dialog opens, so whatever is
        // typed last is sent; each click sends a new request.
        findViewById(ResourceUtil.getId("com_tencent_ysdk_sms_code_login")).setOnClickListener(v ->
                RequestDispatcher.getInstance().dispatch(new SmsLoginRequest(phone, smsSeq, input.getText().toString(), result -> {
                    // Any nonzero ret counts as failure; ToastUtil posts to the main thread, so it
                    // does not matter which thread the result arrives on.
                    if (result.ret != 0) {
                        ToastUtil.show(result.msg);
                        return;
                    }
                    // The dialog is dismissed before the listener hears of the login, so the
                    // listener never sees it still on screen.
                    dismiss();
                    callback.onAuthResult(result);
                })));
    }

    @Override
    protected void initListeners() {
        // The number dialog is gone, so there is no step back: close only.
        setBackButtonVisible(false);
        setTitleBarListener(new TitleBarListener() {
            // The back button is hidden, so this handler is left empty.
            @Override
            public void onBackClick(View view) {
            }

            @Override
            public void onCloseClick(View view) {
                // The base dialog's close handling runs first, while the dialog is still showing,
                // and then the dialog is dismissed.
                handleClose();
                dismiss();
            }
        });
    }
}
