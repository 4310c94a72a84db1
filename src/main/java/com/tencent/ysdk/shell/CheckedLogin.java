/*
 * Completes a login after the backend's user check, filling the UserLoginRet and telling the
 * listener once on every path but the visitor switch, which hands over to the guest login. Either
 * AccountManager takes the decision through the RealNameCallback, or, when it does not, the login
 * succeeds at once.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Ends a guest or QQ login with the backend's check: a failed check gives the backend's code as the
 * flag; a passed one takes the answer's pay facts, goes through AccountManager's rules, is kept as
 * the platform's record and told as flag 0.
 */
final class CheckedLogin {
    private CheckedLogin() {
    }

    static void finish(final QQUserCheckResponse response, final UserLoginRet ret, final String recordKey,
                       final boolean visitorLogin, final UserListener listener) {
        // Backend rejection: ret 1 with the backend's own code as the flag, and nothing is saved.
        if (response.ret != 0) {
            ret.ret = 1;
            ret.flag = response.ret;
            ret.msg = ((BaseResponse) response).msg;
            listener.OnLoginNotify(ret);
            return;
        }
        ret.open_id = response.openid;
        ret.pf = response.pf;
        ret.pf_key = response.pfKey;
        ret.setRegChannel(response.regChannel);
        // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        ret.update_timestamp = System.currentTimeMillis() / 1000;
        // The creation time is set only on the first login, while the update time changes on every
        // login.
        if (ret.create_timestamp == 0) {
            ret.create_timestamp = ret.update_timestamp;
        }
        // True means the callback below will end the login; false means nothing stood in the way,
        // and the success below applies.
        boolean takenOver = AccountManager.getInstance().handleLoginResult(response.getJudgeLoginData(),
                response.getVisitorLoginData(), new RealNameCallback() {
                    @Override
                    public void onNotRegisterRealname() {
                        fail(3101, "user not register realname");
                    }

                    @Override
                    public void onRealNameRequired() {
                        fail(3103, "user need register realname");
                    }

                    @Override
                    public void onVisitorSwitch(int visitorSwitch) {
                        // Starts a guest login instead; this listener is not told from here.
                        GuestLoginManager.getInstance().login();
                    }

                    @Override
                    public void onAddictionPassed(AntiAddictRet antiAddictRet) {
                        ret.hasAddictInstructions = true;
                        succeed();
                    }

                    @Override
                    public void onVisitorLogin() {
                        ret.msg = "visitor login";
                        succeed();
                    }

                    private void fail(int flag, String msg) {
                        ret.ret = 1;
                        ret.flag = flag;
                        ret.msg = msg;
                        listener.OnLoginNotify(ret);
                    }

                    private void succeed() {
                        ret.ret = 0;
                        ret.flag = 0;
                        // Saved before the listener is told, so the listener already finds this
                        // login as the platform's record.
                        LocalLoginRecord.save(recordKey, ret);
                        listener.OnLoginNotify(ret);
                    }
                }, visitorLogin);
        if (!takenOver) {
            ret.ret = 0;
            ret.flag = 0;
            LocalLoginRecord.save(recordKey, ret);
            listener.OnLoginNotify(ret);
        }
    }
}
