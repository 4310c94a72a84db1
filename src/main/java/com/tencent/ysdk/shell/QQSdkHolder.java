/*
 * Drives the QQ login from start to finish. login asks the QQ SDK to authorize in the game's
 * activity. It then builds a UserLoginRet from the openid and two tokens that share one expiry.
 * check sends both tokens to the backend, and CheckedLogin.finish turns the answer into the result
 * for the user listener. loginWithLocalRecord runs the same check on the kept record, and
 * queryUserInfo uses that record's access token. setUserListener must be called before any of
 * these, because every failure path calls the listener directly.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

/**
 * The QQ login: the QQ app's authorization through the QQ SDK, then the backend's check of it.
 * The record, kept across starts, serves local and auto logins and the user info query.
 */
public class QQSdkHolder {
    /**
     * The key LocalLoginRecord loads, saves and clears the login under; changing it forgets any
     * record already kept.
     */
    private static final String RECORD_KEY = "ysdk_qq_login_record";
    private static final String SCOPE = "all";
    private static final QQSdkHolder instance = new QQSdkHolder();
    private UserListener listener;
    /**
     * Set by handleIntent from a QQ launch's extras and replaced by the next such launch; it is
     * not written to the kept record.
     */
    private UserLoginRet wakeupLoginRet;

    public static QQSdkHolder getInstance() {
        return instance;
    }

    /** The QQ SDK for the game's QQ app id. */
    public Tencent getTencent() {
        // A fresh createInstance call on every use, with the app id and context SdkContext holds
        // at that moment.
        return Tencent.createInstance(SdkContext.getInstance().getAppId(), SdkContext.getInstance().getContext());
    }

    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    public UserLoginRet getLocalLoginRet() {
        return LocalLoginRecord.load(RECORD_KEY);
    }

    public UserLoginRet getWakeupLoginRet() {
        return wakeupLoginRet;
    }

    /**
     * ret 1 marks the failure and flag carries the cause used in this class: 1001 cancel, 1002 no
     * activity or a QQ error, 1004 QQ not installed, 3100 no usable record.
     */
    private static UserLoginRet failure(int flag, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = msg;
        ret.platform = ePlatform.QQ.val();
        return ret;
    }

    public void login() {
        Activity activity = SdkContext.getInstance().getActivity();
        if (activity == null) {
            // With no activity the QQ SDK is never called; the failure goes straight to the
            // listener, which must already be set.
            listener.OnLoginNotify(failure(1002, "no game activity to log in from"));
            return;
        }
        getTencent().login(activity, SCOPE, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The QQ SDK's completion object is cast to JSONObject; the fields below are read
                // with opt, so a missing one gives an empty string or 0.
                JSONObject auth = (JSONObject) response;
                UserLoginRet ret = new UserLoginRet();
                ret.platform = ePlatform.QQ.val();
                ret.open_id = auth.optString("openid");
                // expires_in is seconds from now, turned into an absolute epoch second: now
                // 1,000,000 and expires_in 7200 give 1,007,200. A missing expires_in gives 0
                // seconds, so the token counts as already expired in loginWithLocalRecord.
                long expires = System.currentTimeMillis() / 1000 + auth.optLong("expires_in");
                // Type 1 is the token loginWithLocalRecord tests for expiry; both tokens share the
                // one expiry.
                addToken(ret, 1, auth.optString("access_token"), expires);
                addToken(ret, 2, auth.optString("pay_token"), expires);
                check(ret);
            }

            @Override
            public void onError(UiError error) {
                // Only a not-installed error maps to 1004; every other QQ error is 1002, with QQ's
                // own message kept.
                listener.OnLoginNotify(failure(error.errorCode == Tencent.ERROR_NOT_INSTALLED ? 1004 : 1002,
                        error.errorMessage));
            }

            @Override
            public void onCancel() {
                listener.OnLoginNotify(failure(1001, "user cancel qq login"));
            }

            @Override
            public void onWarning(int code) {
                // Warnings are only logged; the login goes on and no result is sent for them.
                Logger.warn("YSDK_USER_QQ", "qq login warning " + code);
            }
        });
    }

    private static void addToken(UserLoginRet ret, int type, String value, long expiration) {
        UserToken token = new UserToken();
        token.type = type;
        token.value = value;
        token.expiration = expiration;
        ret.token.add(token);
    }

    /** The backend's check of the QQ authorization ends the login. */
    private void check(final UserLoginRet ret) {
        // Both tokens go into the query string, so each is URL-encoded.
        String query = "access_token=" + UrlEncoder.encode(ret.getAccessToken())
                + "&pay_token=" + UrlEncoder.encode(ret.getPayToken());
        // The QQ authorization alone does not end the login. The backend's answer, or the error
        // when none came, fills the QQUserCheckResponse, and that is what decides the result.
        RequestDispatcher.getInstance().dispatch(new QueryRequest<>("/auth/qq_check_login", query, ePlatform.QQ, ret.open_id,
                new QQUserCheckResponse(), new ResponseCallback<QQUserCheckResponse>() {
                    @Override
                    public void onResponse(QQUserCheckResponse response) {
                        CheckedLogin.finish(response, ret, RECORD_KEY, false, listener);
                    }
                }));
    }

    /** Logs in with the kept record while its token lasts; flag 3100 when there is none to use. */
    public void loginWithLocalRecord(boolean isAuto) {
        UserLoginRet record = getLocalLoginRet();
        // A ret other than 0 means no record was kept. The type 1 token's expiry is compared in
        // epoch seconds, and equal counts as expired: expiry 1,007,200 at now 1,007,200 fails with
        // 3100.
        if (record.ret != 0 || record.getTokenByType(1).expiration <= System.currentTimeMillis() / 1000) {
            listener.OnLoginNotify(failure(3100, "qq login record missing or expired"));
            return;
        }
        // Type 2 for an automatic login, 1 for a manual one. It is set on the record itself, which
        // check hands on to CheckedLogin.finish.
        record.setLoginType(isAuto ? 2 : 1);
        check(record);
    }

    /** A login the cloud host finished, kept and told as it is. */
    public void handleLoginRet(UserLoginRet ret) {
        // Only a successful login is kept, but a failed one still reaches the listener.
        if (ret.ret == 0) {
            LocalLoginRecord.save(RECORD_KEY, ret);
        }
        listener.OnLoginNotify(ret);
    }

    public void logout() {
        // The record is cleared first, so a later loginWithLocalRecord or queryUserInfo finds none
        // and reports 3100.
        LocalLoginRecord.clear(RECORD_KEY);
        getTencent().logout(SdkContext.getInstance().getContext());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the QQ SDK with no listener of its own; the SDK's boolean
        // is returned as is.
        return Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /** A QQ launch of the game carries the user as qq_* extras; null for any other launch. */
    public WakeupRet handleIntent(Intent intent) {
        // Only qq_openid decides that this is a QQ launch; a missing access token extra still
        // gives a wakeup, with a null token value.
        String openId = intent.getStringExtra("qq_openid");
        if (openId == null) {
            return null;
        }
        wakeupLoginRet = new UserLoginRet();
        wakeupLoginRet.platform = ePlatform.QQ.val();
        wakeupLoginRet.open_id = openId;
        // Expiry 0, since the launch carries none.
        addToken(wakeupLoginRet, 1, intent.getStringExtra("qq_access_token"), 0);
        WakeupRet wakeup = new WakeupRet();
        wakeup.platform = ePlatform.QQ.val();
        wakeup.open_id = openId;
        return wakeup;
    }

    /** The user's profile from the backend, to the query's listener or else the user listener. */
    public void queryUserInfo(final UserRelationListener relationListener) {
        // Uses the kept record, not the wakeup login.
        UserLoginRet record = getLocalLoginRet();
        if (record.ret != 0) {
            UserRelationRet none = new UserRelationRet();
            none.ret = 1;
            none.flag = 3100;
            none.msg = "no qq login record";
            none.platform = ePlatform.QQ.val();
            relation(relationListener, none);
            return;
        }
        try {
            JSONObject body = new JSONObject().put("openid", record.open_id).put("platform", record.platform)
                    .put("access_token", record.getAccessToken());
            RequestDispatcher.getInstance().dispatch(new JsonRequest("/relation/qq_user_info", body,
                    new ResponseCallback<JsonRequest.Response>() {
                        @Override
                        public void onResponse(JsonRequest.Response response) {
                            UserRelationRet ret = new UserRelationRet();
                            ret.ret = response.ret;
                            // flag copies ret, so a caller sees the backend's code in both fields.
                            ret.flag = response.ret;
                            ret.msg = response.msg;
                            ret.platform = ePlatform.QQ.val();
                            ret.info_type = 1;
                            // Profile fields are read only on success; a failure arrives with no
                            // person added.
                            if (response.ret == 0) {
                                PersonInfo person = new PersonInfo();
                                person.openId = response.json.optString("openid");
                                person.nickName = response.json.optString("nickname");
                                person.pictureSmall = response.json.optString("small_url");
                                person.pictureMiddle = response.json.optString("middle_url");
                                person.pictureLarge = response.json.optString("big_url");
                                ret.persons.add(person);
                            }
                            relation(relationListener, ret);
                        }
                    }));
        } catch (Exception e) {
            // If the body cannot be built, the error is reported and neither listener hears of
            // this query.
            ErrorReporter.report(null, e);
        }
    }

    /**
     * A null relationListener falls back to the user listener, which must then be set.
     */
    private void relation(UserRelationListener relationListener, UserRelationRet ret) {
        if (relationListener != null) {
            relationListener.OnRelationNotify(ret);
        } else {
            listener.OnRelationNotify(ret);
        }
    }
}
