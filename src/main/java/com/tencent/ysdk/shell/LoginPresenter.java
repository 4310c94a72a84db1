/*
 * attachUi must come before startLogin for the spinner to show; both calls take the activity, but
 * startLogin uses only the attached UI.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;

/**
 * The login UI's logic: with auto login on, a login from the stored record comes first, and the
 * dialog shows only when it fails; otherwise the dialog waits for the player's pick.
 */
public class LoginPresenter implements IYsdkLoginPresenter {
    private IYSDKLoginUi ui;

    @Override
    public void attachUi(IYSDKLoginUi ui) {
        this.ui = ui;
    }

    @Override
    public void startLogin(Activity activity) {
        // The spinner shows only when the attached UI is also a LoginUiListener; otherwise the
        // login starts without one.
        if (ui instanceof LoginUiListener) {
            ((LoginUiListener) ui).showLoading();
        }
        YSDKApi.autoLogin();
    }

    @Override
    public void restartLogin(Activity activity) {
        // Only logs and starts no login.
        Logger.debug("YSDK.YSDKLoginUi", "waiting for the player's pick in " + activity);
    }
}
