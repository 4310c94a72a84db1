/*
 * A lazily built singleton that owns one WXUserModule and passes each call straight to it, under
 * the module's own method names. Creating the holder registers the module with SdkContext, so the
 * first getInstance must come after SdkContext is set up.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The WX login as the login hub calls it. Its first use, after SdkContext's init, creates the WX
 * module and registers it with SdkContext as "user_wx", which starts it; each call goes on to the
 * module under the module's own name.
 */
public class WXApiHolder {
    /**
     * Set once by getInstance and never cleared.
     */
    private static WXApiHolder instance;
    private final WXUserModule module = new WXUserModule();

    private WXApiHolder() {
        // Registration happens only here, so the module is added exactly once per process.
        SdkContext.getInstance().addModule(module);
    }

    /**
     * Synchronized, so concurrent first calls build only one holder and register the module once.
     */
    public static synchronized WXApiHolder getInstance() {
        if (instance == null) {
            instance = new WXApiHolder();
        }
        return instance;
    }

    public void setUserListener(UserListener listener) {
        module.setUserListener(listener);
    }

    /** The stored record, graded: flag 0 usable, 102002 its access token being refreshed, 3100 none. */
    public UserLoginRet getLocalLoginRet() {
        return module.getLoginRecord();
    }

    /** What the last WX wakeup carried; null when none is waiting. */
    public UserLoginRet getWakeupLoginRet() {
        return module.getLastLoginRet();
    }

    public void login() {
        module.startLogin();
    }

    /** Logs in with what the last WX wakeup carried. */
    public void loginWithRecord() {
        module.loginWithLaunchRecord();
    }

    public void loginWithLocalRecord(boolean isAuto) {
        module.loginWithLocalRecord(isAuto);
    }

    public void logout() {
        module.logout();
    }

    public void queryUserInfo(UserRelationListener relationListener) {
        module.queryUserInfo(relationListener);
    }

    public WakeupRet handleIntent(Intent intent) {
        return module.handleIntent(intent);
    }

    public IWXAPI getWXApi() {
        // The module hands the WX API back as a general object, and it is cast to IWXAPI here.
        return (IWXAPI) module.getWXApi();
    }

    /** Logs in with a WX record got elsewhere (the QR screen's, the cloud host's): WX's code, or the tokens. */
    public void handleLoginRet(WXLoginRet ret) {
        // The WXLoginRet is passed through unchanged, whether it carries WX's code or the tokens.
        module.loginWithRet(ret);
    }
}
