/*
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth, not available here). A login asks the QQ
 * app for authorization with startActivityForResult; the QQ app's answer comes back to the game's
 * onActivityResult and onActivityResultData turns it into the listener's call: onComplete with the
 * JSON of the authorization (openid, access_token, pay_token, expires_in, pf, pfkey), onCancel, or
 * onError. Without the QQ app installed the login fails at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.AUTHORIZE";
    public static final int REQUEST_LOGIN = 0x7A01;
    public static final int ERROR_NOT_INSTALLED = -6;
    public static final int ERROR_BAD_ANSWER = -4;
    /** The extras of the QQ app's answer. */
    public static final String[] ANSWER_KEYS = {"openid", "access_token", "pay_token", "expires_in", "pf", "pfkey"};

    private static IUiListener pendingLogin;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", ""));
            return ERROR_NOT_INSTALLED;
        }
        pendingLogin = listener;
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("client_id", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        pendingLogin = null;
    }

    /** Hands the QQ app's answer to the listener; false when the result is not the QQ app's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        IUiListener target = listener != null ? listener : pendingLogin;
        pendingLogin = null;
        if (target == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
            return true;
        }
        try {
            JSONObject answer = new JSONObject();
            for (String key : ANSWER_KEYS) {
                answer.put(key, data.getStringExtra(key));
            }
            if (answer.optString("openid").isEmpty() || answer.optString("access_token").isEmpty()) {
                target.onError(new UiError(ERROR_BAD_ANSWER, "authorization without openid or token", answer.toString()));
            } else {
                target.onComplete(answer);
            }
        } catch (Exception e) {
            target.onError(new UiError(ERROR_BAD_ANSWER, String.valueOf(e), ""));
        }
        return true;
    }
}
