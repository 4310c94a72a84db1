/*
 * Stand-in for the ad SDK's reward video (com.qq.e, not available here). A load gets an ad when
 * GDTAdSdk can serve one; the ad shows once, as a full-screen dialog that plays for VIDEO_MILLIS.
 * Played to the end, it reports the video complete and the reward; its "关闭" button closes it at
 * any time, before the end without a reward.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {
    public static final long VIDEO_MILLIS = 15000;

    private final String mPosId;
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;

    /**
     * volumeOn is ignored here and the context is not kept; in the SDK, volumeOn sets whether the
     * video plays with sound.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GDTAdSdk.checkServe(mPosId);
                if (error != null) {
                    mLoaded = false;
                    mListener.onError(error);
                    return;
                }
                mLoaded = true;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public boolean isValid() {
        return mLoaded;
    }

    public void showAD(Activity activity) {
        if (!mLoaded) {
            mListener.onError(new AdError(GDTAdSdk.ERROR_NOT_STARTED, "no loaded reward ad"));
            return;
        }
        mLoaded = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        final Runnable played = new Runnable() {
            @Override
            public void run() {
                mListener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", UUID.randomUUID().toString());
                mListener.onReward(reward);
            }
        };
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(played);
                dialog.dismiss();
                mListener.onADClose();
            }
        });
        TextView video = new TextView(activity);
        video.setText("视频广告");
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClick();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        mListener.onADShow();
        mListener.onADExpose();
        // No video plays: completion and the reward come after a fixed VIDEO_MILLIS wait, where
        // the SDK plays the loaded video.
        mHandler.postDelayed(played, VIDEO_MILLIS);
    }
}
