/*
 * Runs a one-click phone login in steps. First it fetches gateway URLs and a token from the
 * server. It then registers a local receiver with a ten-second timeout and hands the URLs and
 * token to CgSdk as a game event. Finally it checks the broadcast that comes back and exchanges
 * its gateway token list for an access token. Success ends in a PhoneLoginTipsDialog that is given
 * the caller's callback; each failure or timeout calls notifyCallback with the default status 0.
 * expectedToken ties the broadcast to the current request, and startTime gives the duration sent
 * with each result report.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Map;

public class PhoneOauthStrategy implements OauthStrategy {

    /**
     * Set from the gateway response. A broadcast whose token is empty or different is rejected
     * with status -8.
     */
    private String expectedToken;

    /**
     * Set when a request starts; reportResult sends whole seconds since then, so 10,500 ms is
     * reported as 10.
     */
    private long startTime;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("YSDK.CGPhoneOauthLoginStrategy", "onReceive");
            CgPhoneOauthResult result = CgPhoneOauthResult.fromIntent(intent);
            String returnToken = result.getToken();
            if (TextUtils.isEmpty(expectedToken) || TextUtils.isEmpty(returnToken) || !expectedToken.equals(returnToken)) {
                reportResult(-8);
                notifyCallback();
            } else {
                handleOauthResult(result);
            }

            // Whatever the outcome, the pending timeout is cancelled and the receiver unregisters
            // itself, so it answers a request at most once.
            if (timeoutHandler != null) {
                timeoutHandler.removeMessages(2314);
            }
            LocalBroadcastHelper.getInstance(context).unregisterReceiver(this);
        }
    };

    private OauthStrategy.OauthCallback callback;

    /**
     * Runs on the main looper. Message 2314, posted 10 s after registration, means no broadcast
     * arrived, so the receiver is removed and the caller is notified without a result report.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what != 2314) {
                return;
            }
            if (resultReceiver != null) {
                Context targetContext = SdkContext.getInstance().getContext();
                LocalBroadcastHelper.getInstance(targetContext).unregisterReceiver(resultReceiver);
            }
            notifyCallback();
        }
    };

    @Override
    public void login(OauthStrategy.OauthCallback callback) {
        // The callback is stored before the request goes out, since every later step reports
        // through it.
        this.callback = callback;
        requestGwUrl();
    }

    @Override
    public void login(LoginStrategy.LoginRequest request, OauthStrategy.OauthCallback callback) {
        // request is ignored; this behaves like login.
        login(callback);
    }

    private void requestGwUrl() {
        startTime = System.currentTimeMillis();
        reportRequest();
        // 请求网关列表
        PhoneOauthGwUrlRequest gwUrlRequest = new PhoneOauthGwUrlRequest(new ResponseCallback() {
            public void handleResponse(PhoneOauthGwUrlResponse response) {
                Logger.debug("YSDK.Phone", "getGwUrlResult= " + response);
                // A nonzero ret, an empty URL list or an empty token ends login before any
                // receiver is registered.
                if (response == null || response.ret != 0) {
                    notifyCallback();
                    return;
                }

                if (response == null || response.getUrlList() == null ||
                        response.getUrlList().size() == 0 ||
                        TextUtils.isEmpty(response.getToken())) {
                    notifyCallback();
                    return;
                }

                handleGwUrlResult(response);
            }

            @Override
            public void onResponse(Object obj) {
                handleResponse((PhoneOauthGwUrlResponse) obj);
            }
        });
        RequestDispatcher.getInstance().dispatch(gwUrlRequest);
    }

    private void reportResult(int status) {
        long during = System.currentTimeMillis() - startTime;
        during = during / 1000;
        Map map = new HashMap();
        UserLoginRet ret = new UserLoginRet();
        // Fills a fresh object only to read its open_id for the report.
        UserLoginManager.getInstance().fillLoginRet(ret);
        // loginType is 11 in a cloud environment and 9 otherwise, while reportRequest always sends
        // 9.
        map.put("loginType", CloudLoginManager.getInstance().isCloudEnv() ? "11" : "9");
        map.put("oneClickRequestStatus", "" + status);
        map.put("phoneOneClickCosTimeSeconds", "" + during);
        map.put("offerid", SdkContext.getInstance().getOfferId());
        map.put("channel", SdkContext.getInstance().getChannel());
        ErrorReporter.reportEvent("YSDK_User_OneClick_Result", 0, "user oneClick request", ePlatform.Phone.val(), ret.open_id, map, System.currentTimeMillis(), true, LoginEventType.Default, "");
    }

    private void handleOauthResult(CgPhoneOauthResult cgPhoneOauthResult) {
        Logger.debug("YSDK.Phone", "handleCGPhoneOauthGetGwTokenListResult= " + cgPhoneOauthResult.toString());
        if (!cgPhoneOauthResult.isSuccess()) {
            // Status codes used: -6 failed gateway result, -7 failed token exchange, -8 token
            // mismatch, 1 success.
            reportResult(-6);
            notifyCallback();
            return;
        }

        RetrieveAccessTokenRequest retrieveAccessTokenRequest = new RetrieveAccessTokenRequest(cgPhoneOauthResult.getGwTokenList(), cgPhoneOauthResult.getToken(), new ResponseCallback() {
            public void handleResponse(RetrieveAccessTokenResponse response) {
                Logger.debug("YSDK.Phone", "response= " + response.toString() + " , ret= " + response.ret);
                if (response.ret != 0) {
                    reportResult(-7);
                    notifyCallback();
                    return;
                }
                reportResult(1);
                // The dialog is built on the UI thread after the loading indicator is hidden. On
                // this path notifyCallback is not called; the dialog receives the callback
                // instead.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingManager.getInstance().hideLoading();
                        PhoneLoginTipsDialog tipsDialog = new PhoneLoginTipsDialog(cgPhoneOauthResult.getGwTokenList(), response, callback);
                        tipsDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Object obj) {
                handleResponse((RetrieveAccessTokenResponse) obj);
            }
        });
        RequestDispatcher.getInstance().dispatch(retrieveAccessTokenRequest);
    }

    private void handleGwUrlResult(PhoneOauthGwUrlResponse response) {
        // The token is stored and the receiver registered before the event is sent, so a fast
        // reply cannot arrive before anything is listening.
        expectedToken = response.getToken();
        registerResultReceiver();
        GameEvent requestEvent = new CgPhoneOauthEvent(response.getUrlList(), response.getToken());
        try {
            CgSdk.getInstance().sendGameEvent(requestEvent.toJson());
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            //没有打包so
            unregisterResultReceiver();
            notifyCallback();
        } catch (NoSuchMethodError noSuchMethodError) {
            //打包的so文件方法与sdk不符
            unregisterResultReceiver();
            notifyCallback();
        } catch (Exception e) {
            // Any other exception is handled the same way: the receiver and timeout are removed
            // and the caller is notified.
            unregisterResultReceiver();
            notifyCallback();
        }
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onStatusChanged(getDefaultResult());
        }
    }

    private void reportRequest() {
        Map map = new HashMap();
        UserLoginRet ret = new UserLoginRet();
        UserLoginManager.getInstance().fillLoginRet(ret);
        map.put("loginType", "9");
        map.put("offerid", SdkContext.getInstance().getOfferId());
        map.put("channel", SdkContext.getInstance().getChannel());
        ErrorReporter.reportEvent("YSDK_User_OneClick_Request", 0, "user oneClick request", ePlatform.Phone.val(), ret.open_id, map, System.currentTimeMillis(), true, LoginEventType.Default, "");

    }

    private void registerResultReceiver() {
        Context context = SdkContext.getInstance().getContext();
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
        LocalBroadcastHelper.getInstance(context).registerReceiver(resultReceiver, filter);
        // Arms the 10,000 ms timeout that handleMessage code 2314 acts on.
        timeoutHandler.sendEmptyMessageDelayed(2314, 10000);
    }

    /** Undoes registerResultReceiver when the event could not be sent, so no timeout follows. */
    private void unregisterResultReceiver() {
        timeoutHandler.removeMessages(2314);
        LocalBroadcastHelper.getInstance(SdkContext.getInstance().getContext()).unregisterReceiver(resultReceiver);
    }

    /**
     * Status passed on every failure and timeout; always 0.
     */
    public int getDefaultResult() {
        return 0;
    }
}
