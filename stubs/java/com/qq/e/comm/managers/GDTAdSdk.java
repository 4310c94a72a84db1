/*
 * Stand-in for the ad SDK's entry point (com.qq.e, not available here). It keeps the app id given
 * at init, starts when one is set, and decides for the ad classes whether an ad can be served: an
 * ad needs a started SDK, a placement id and a connected network, as a network ad does. Its
 * answers arrive on the main thread, like the SDK's.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    public static final int ERROR_NOT_STARTED = 1;
    public static final int ERROR_NO_PLACEMENT = 2;
    public static final int ERROR_NETWORK = 3;

    private static Context sContext;
    private static String sAppId;
    private static boolean sStarted;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sContext = context.getApplicationContext();
        sAppId = appId;
        sStarted = false;
    }

    public static void start(final OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sContext == null || TextUtils.isEmpty(sAppId)) {
                    listener.onStartFailed(new IllegalStateException("initWithoutStart needs an app id"));
                } else {
                    sStarted = true;
                    listener.onStartSuccess();
                }
            }
        });
    }

    /** Null when an ad can be served for this placement, otherwise why not. */
    public static AdError checkServe(String placementId) {
        if (!sStarted) {
            return new AdError(ERROR_NOT_STARTED, "ad sdk not started");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError(ERROR_NO_PLACEMENT, "no placement id");
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new AdError(ERROR_NETWORK, "network unavailable, no ad");
        }
        return null;
    }
}
