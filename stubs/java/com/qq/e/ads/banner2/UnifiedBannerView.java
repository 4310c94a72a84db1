/*
 * Stand-in for the ad SDK's banner view (com.qq.e, not available here). loadAD fills the view with
 * a plain ad when GDTAdSdk can serve one; destroy empties it.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String mPosId;
    private final UnifiedBannerADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLoad = new Runnable() {
        @Override
        public void run() {
            AdError error = GDTAdSdk.checkServe(mPosId);
            if (error != null) {
                mListener.onNoAD(error);
                return;
            }
            // The banner is a fixed text view, never ad content fetched from the network as the
            // SDK's banner shows.
            TextView ad = new TextView(getContext());
            ad.setText("广告");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onADClicked();
                }
            });
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mListener.onADReceive();
            mListener.onADExposure();
        }
    };

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(mLoad);
    }

    public void destroy() {
        mHandler.removeCallbacks(mLoad);
        removeAllViews();
    }
}
