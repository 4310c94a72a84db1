/*
 * Once started, calls YSDKApi.autoLogin on the main looper every 30 minutes, with each run
 * scheduling the next one.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;

/**
 * Logs in again from the stored record every INTERVAL_MILLIS while a login holds, which keeps its
 * tokens fresh.
 */
public class AutoLoginTask implements Runnable {
    public static final String ID = "YSDKAutoLogin";
    public static final long INTERVAL_MILLIS = 30 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public String getId() {
        return ID;
    }

    void start() {
        // Posts a single run; the repetition comes from run calling start again.
        handler.postDelayed(this, INTERVAL_MILLIS);
    }

    public void cancel() {
        // Removes any pending post of this runnable, which breaks the chain.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        YSDKApi.autoLogin();
        // Rescheduled after the login call, so the chain keeps going until cancel is called.
        start();
    }
}
