/*
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth, not available here). A login asks the QQ
 * app for authorization with startActivityForResult; the QQ app's answer comes back to the game's
 * onActivityResult and onActivityResultData turns it into the listener's call: onComplete with the
 * JSON of the authorization (openid, access_token, pay_token, expires_in, pf, pfkey), onCancel, or
 * onError. A share to a QQ friend or to QZone likewise starts the QQ app with the share's card (its
 * bundle as extras) for the result 10103 or 10104; the QQ app's answer (ret 0 shared, else the error
 * with its msg; cancelled without one) goes once, to the listener onActivityResultData is given or
 * else the share's own.
 * Without the QQ app installed the login or share fails at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.AUTHORIZE";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    /**
     * This login request code differs from the QQ SDK's, which is 11101.
     */
    public static final int REQUEST_LOGIN = 0x7A01;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_NOT_INSTALLED = -6;
    public static final int ERROR_BAD_ANSWER = -4;
    /** The extras of the QQ app's answer. */
    public static final String[] ANSWER_KEYS = {"openid", "access_token", "pay_token", "expires_in", "pf", "pfkey"};

    private static IUiListener pendingLogin;
    private static IUiListener pendingShare;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The authority is ignored in this stub; the QQ SDK uses it as the app's FileProvider
     * authority for files it shares.
     */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    /** False, with the listener told, when the QQ app is not installed. */
    private static boolean qqInstalled(Activity activity, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", ""));
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!qqInstalled(activity, listener)) {
            return ERROR_NOT_INSTALLED;
        }
        pendingLogin = listener;
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("client_id", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        if (qqInstalled(activity, listener)) {
            pendingShare = listener;
            activity.startActivityForResult(new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE).putExtra("client_id", appId)
                    .putExtras(params), requestCode);
        }
    }

    public void logout(Context context) {
        // Only drops the waiting login listener; the QQ SDK's logout also clears the stored openid
        // and access token.
        pendingLogin = null;
    }

    /** Hands the QQ app's answer to the listener; false when the result is not the QQ app's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode == REQUEST_QQ_SHARE || requestCode == REQUEST_QZONE_SHARE) {
            return shareAnswer(resultCode, data, listener);
        }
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

    private static boolean shareAnswer(int resultCode, Intent data, IUiListener listener) {
        IUiListener target = listener != null ? listener : pendingShare;
        if (pendingShare == null) {
            return false;
        }
        pendingShare = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
        } else if (data.getIntExtra("ret", 0) != 0) {
            target.onError(new UiError(data.getIntExtra("ret", 0), data.getStringExtra("msg"), ""));
        } else {
            target.onComplete(new JSONObject());
        }
        return true;
    }
}
