/*
 * Built on the current activity with the grant from the gateway step; each of its three exits
 * closes the dialog and reports one outcome to the callback.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.List;

/**
 * The one-click step of the phone login: shows the number the operator granted, masked. Login
 * looks the number's login up with the gateway tokens; another number goes on to the SMS code
 * (status 0); cancel ends the login.
 */
public class PhoneLoginTipsDialog extends Dialog {
    public PhoneLoginTipsDialog(final List gwTokenList, final RetrieveAccessTokenResponse grant, final OauthStrategy.OauthCallback callback) {
        super(SdkContext.getInstance().getActivity());
        setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_phone_login_tips"));
        ((TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_tips_phone"))).setText(grant.maskPhone);
        findViewById(ResourceUtil.getId("com_tencent_ysdk_tips_login")).setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so choosing login or another number never
            // also reports a cancel.
            dismiss();
            // The gateway tokens are joined with commas, so ["t1", "t2"] becomes "t1,t2", and are
            // sent with the grant's msgId.
            RequestDispatcher.getInstance().dispatch(new PhoneNumberRequest(TextUtils.join(",", gwTokenList), grant.msgId,
                    response -> callback.onAuthResult((AuthResult) response)) {
                @Override
                protected int getDataType() {
                    // The anonymous subclass fixes data type 1 and an AuthResult response, which
                    // is why the callback can cast the response to AuthResult.
                    return 1;
                }

                @Override
                protected BaseResponse createResponse() {
                    return new AuthResult();
                }
            });
        });
        findViewById(ResourceUtil.getId("com_tencent_ysdk_tips_other")).setOnClickListener(v -> {
            dismiss();
            // Status 0 tells the strategy to go on to the SMS code.
            callback.onStatusChanged(0);
        });
        // A back press, or a touch outside where the dialog allows it, ends the login as
        // cancelled.
        setOnCancelListener(d -> callback.onCancel());
    }
}
