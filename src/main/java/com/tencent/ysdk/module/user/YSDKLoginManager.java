/*
 * A process-wide singleton. showLoginUi keeps the given controller, configures it, registers
 * itself as the visibility callback and starts the login; getLoginUiListener hands that same
 * controller out.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.shell.LoginUiController;
import com.tencent.ysdk.shell.LoginUiListener;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Shows the SDK's login UI and keeps its controller for the login dialog's controls.
 */
public class YSDKLoginManager implements IYsdkLoginUiCallback {
    private static final YSDKLoginManager instance = new YSDKLoginManager();
    /**
     * Replaced on each showLoginUi call and null before the first, so getLoginUiListener returns
     * null until a login UI has been shown.
     */
    private LoginUiController controller;

    public static YSDKLoginManager getInstance() {
        return instance;
    }

    public void showLoginUi(YsdkLoginConfig config, Activity activity, LoginUiController controller) {
        this.controller = controller;
        // The configuration and callback go in before startLogin, so the UI starts with both in
        // place.
        controller.attachLoginUiConfig(config);
        controller.setLoginUiCallback(this);
        controller.startLogin(activity);
    }

    /** The controller of the login UI on show, for its dialog's close and loading. */
    public LoginUiListener getLoginUiListener() {
        return controller;
    }

    @Override
    public void onLoginUiVisibleChanged(boolean visible) {
        Logger.debug("YSDK.YSDKLoginUi", "login ui visible " + visible);
    }
}
