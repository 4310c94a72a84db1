/*
 * attachUi gives the presenter the IYSDKLoginUi that the later start and restart calls drive.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;

/**
 * The login UI's logic: an auto login first, or the login the player picks.
 */
public interface IYsdkLoginPresenter {
    void attachUi(IYSDKLoginUi ui);

    void startLogin(Activity activity);

    void restartLogin(Activity activity);
}
