package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONObject;

/**
 * PLACEHOLDER until the anti-addiction lands: the account checks' methods as the login modules
 * call them. No check takes over a login.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Runs the real-name and anti-addiction checks of a login answer; true when they take the login
     * over and end it through the callback, false when the caller finishes the login itself.
     */
    public boolean handleLoginResult(JSONObject judgeLoginData, JSONObject visitorLoginData, RealNameCallback callback,
                                     boolean visitor) {
        return false;
    }

    public void cancelVisitorLogin() {
    }

    public boolean isVisitor() {
        return false;
    }

    public void setLoginUiListener(InnerLoginNotifyListener listener) {
    }

    public void onAntiAddictRet(int ret, AntiAddictRet antiAddictRet) {
    }

    public int getPlayTime() {
        return 0;
    }
}
