/*
 * Stand-in for the ad SDK's full-screen interstitial (com.qq.e, not available here). A load gets an
 * ad when GDTAdSdk can serve one; the ad shows once, as a full-screen dialog whose "关闭" button
 * closes it and whose ad text counts a click.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadFullScreenAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GDTAdSdk.checkServe(mPosId);
                if (error != null) {
                    mLoaded = false;
                    mListener.onNoAD(error);
                    return;
                }
                mLoaded = true;
                mListener.onADReceive();
                mListener.onVideoCached();
                mListener.onRenderSuccess();
            }
        });
    }

    public boolean isValid() {
        return mLoaded;
    }

    public void showFullScreenAD(Activity activity) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        // The ad is only a fixed text and a close button in a dialog, never ad content fetched
        // from the network as the SDK shows.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClicked();
            }
        });
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onADClosed();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        mListener.onADOpened();
        mListener.onADExposure();
    }
}
