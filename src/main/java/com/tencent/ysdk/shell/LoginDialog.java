/*
 * Builds a non-cancellable dialog from the login layout and wires each platform button to show the
 * spinner and then start that platform's login. Visibility comes from LoginUiParams: each
 * platform's bit, the close flag, and whether the privacy text is empty. Clicks go to the login UI
 * listener held by YSDKLoginManager, so that listener must be set before the player can tap.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.YSDKLoginManager;

/**
 * The SDK's login dialog: a button per offered platform, which starts that login with a loading
 * spinner, a close button and the privacy text.
 */
public class LoginDialog extends Dialog {
    public LoginDialog(Activity activity, LoginUiParams params) {
        super(activity);
        setOwnerActivity(activity);
        // The back key and outside taps do not dismiss the dialog.
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_login_dialog"));
        // Each call passes the masked bit. For example, platforms 0x0C gives QQ 0x04 and WX 0x08,
        // but Phone 0, which hides the phone button.
        platformButton("com_tencent_ysdk_login_qq", params.platforms & LoginUiParams.QQ, ePlatform.QQ);
        platformButton("com_tencent_ysdk_login_wx", params.platforms & LoginUiParams.WX, ePlatform.WX);
        platformButton("com_tencent_ysdk_login_phone", params.platforms & LoginUiParams.PHONE, ePlatform.Phone);
        View close = findViewById(ResourceUtil.getId("com_tencent_ysdk_login_close"));
        close.setVisibility(params.showCloseButton ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here; closing is left to the listener.
                YSDKLoginManager.getInstance().getLoginUiListener().onLoginUiClose();
            }
        });
        TextView privacy = findViewById(ResourceUtil.getId("com_tencent_ysdk_login_privacy"));
        privacy.setText(params.privacyInfo);
        privacy.setVisibility(params.privacyInfo.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void platformButton(String id, int offered, final ePlatform platform) {
        View button = findViewById(ResourceUtil.getId(id));
        button.setVisibility(offered != 0 ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner comes first, so it is up before the login starts.
                YSDKLoginManager.getInstance().getLoginUiListener().showLoading();
                YSDKApi.login(platform);
            }
        });
    }
}
