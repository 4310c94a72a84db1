/*
 * Runs the phone gateway login. login stores the caller's callback and asks the backend for
 * gateway URLs. A successful answer goes to GatewayUrlResolver together with a GatewayUrlCallback
 * bound to this strategy. Failures here and in that callback end in notifyResult, which reports
 * getStatus to the stored listener; otherwise GatewayUrlCallback shows the tips dialog with that
 * same listener.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import java.util.List;

public class GatewayOauthStrategy implements OauthStrategy {

    /**
     * Only the latest callback passed to login is kept; an earlier one no longer gets a result.
     */
    OauthStrategy.OauthCallback listener;

    @Override
    public void login(OauthStrategy.OauthCallback callback) {
        // Must be stored before the request goes out, because every later result path reads
        // listener.
        listener = callback;

        requestGwUrl();
    }

    /**
     * The record is ignored; this behaves exactly like login.
     */
    @Override
    public void login(LoginStrategy.LoginRequest record, OauthStrategy.OauthCallback callback) {
        login(callback);
    }

    private void requestGwUrl() {
        PhoneOauthGwUrlRequest request = new PhoneOauthGwUrlRequest(new ResponseCallback() {
            public void handleResult(PhoneOauthGwUrlResponse result) {
                Logger.debug("YSDK.Phone", "getGwUrlResult= " + result.toString());
                // ret 0 goes on to resolve the gateway URLs. Any other ret reports straight to the
                // listener.
                if (result.ret == 0) {
                    handleGwUrls(result);
                } else {
                    notifyResult();
                }
            }

            @Override
            public void onResponse(Object response) {
                // The raw callback gets an untyped response, which is cast to the gateway URL
                // answer this request produces.
                handleResult((PhoneOauthGwUrlResponse) response);
            }
        });
        RequestDispatcher.getInstance().dispatch(request);
    }

    /**
     * The static variants use their own callbacks and never touch listener.
     */
    public static void requestGwUrlWithCallback(ResponseCallback callback) {
        PhoneOauthGwUrlRequest request = new PhoneOauthGwUrlRequest(callback);
        RequestDispatcher.getInstance().dispatch(request);
    }

    private void handleGwUrls(PhoneOauthGwUrlResponse result) {
        List urls = result.getUrlList();
        // Passing this lets the callback call notifyResult and read listener once the gateways
        // have answered.
        new GatewayUrlResolver().resolve(urls, new GatewayUrlCallback(this, result));
    }

    public static void fetchGwUrls(PhoneOauthGwUrlResponse result, GatewayUrlResolver.Callback callback) {
        List urls = result.getUrlList();
        new GatewayUrlResolver().resolve(urls, callback);
    }

    /**
     * Returns 0 unless overridden; notifyResult reports whatever this returns.
     */
    public int getStatus() {
        return 0;
    }

    final void notifyResult() {
        // Before any login call, listener is null and nothing is reported.
        if (listener != null) {
            listener.onStatusChanged(getStatus());
        }
    }
}
