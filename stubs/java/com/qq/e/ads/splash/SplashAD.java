/*
 * Stand-in for the ad SDK's splash ad (com.qq.e, not available here). fetchAdOnly loads an ad when
 * GDTAdSdk can serve one; showAd puts a plain ad view into the container, ticks each second and
 * dismisses itself after SHOW_MILLIS. A loaded ad stays valid for VALID_MILLIS and shows once.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static final long SHOW_MILLIS = 5000;
    public static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Activity mActivity;
    private final String mPosId;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mExpireAt;
    private boolean mShown;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAdOnly() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GDTAdSdk.checkServe(mPosId);
                if (error != null) {
                    mListener.onNoAD(error);
                    return;
                }
                mExpireAt = SystemClock.elapsedRealtime() + VALID_MILLIS;
                mShown = false;
                mListener.onADLoaded(System.currentTimeMillis() + VALID_MILLIS);
            }
        });
    }

    public boolean isValid() {
        return mExpireAt > 0 && !mShown && SystemClock.elapsedRealtime() < mExpireAt;
    }

    public void showAd(ViewGroup container) {
        if (!isValid()) {
            mListener.onNoAD(new AdError(GDTAdSdk.ERROR_NOT_STARTED, "no valid splash ad"));
            return;
        }
        mShown = true;
        // The splash is a fixed text view, never ad content fetched from the network as the SDK
        // shows.
        TextView adView = new TextView(mActivity);
        adView.setText("广告");
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClicked();
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onADPresent();
        mListener.onADExposure();
        tick(SHOW_MILLIS);
    }

    private void tick(final long left) {
        if (left <= 0) {
            mListener.onADDismissed();
            return;
        }
        mListener.onADTick(left);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(left - 1000);
            }
        }, 1000);
    }
}
