/*
 * Drives GDT splash, banner, interstitial and rewarded-video ads for an Axmol activity, plugging
 * into the message loop of RHAdHelper. The constructor starts the SDK and, on success, queues the
 * splash load. Interstitial and rewarded loads begin once the splash is dismissed or gets no fill,
 * or at once when no splash id is set. SDK callbacks update the shared ready and reward flags in
 * the base class and post messages. The base handler later reports those flags to the game through
 * RHPlatformHandler on the GL thread. An empty id for a format stops its load and show methods
 * from doing anything.
 */
package com.tallavia.rhlibs;

import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import dev.axmol.lib.AxmolActivity;

import java.util.Map;

public class GDTHelper extends RHAdHelper {

    private final String TAG_LOG="GDTHelper";
    /**
     * Full-screen container the splash is drawn into; set in showSplash and detached and cleared
     * in removeSplashAd.
     */
    private FrameLayout mSplashFrameLayout;
    private UnifiedBannerView mBannerAd=null;
    private RewardVideoAD mRewardAd=null;
    private SplashAD mSplashAd=null;
    /**
     * Created on the first load and reused for later loads, unlike mRewardAd, which is rebuilt on
     * every load.
     */
    private UnifiedInterstitialAD mInterstitialAd=null;
    /**
     * While this is null, every load, show and banner method returns at once, and the report
     * methods post nothing.
     */
    private AxmolActivity mActivity = null;
    /**
     * Ad unit ids; an empty string turns the matching format off, and an empty splash id makes
     * loadSplash go straight to the interstitial and reward loads.
     */
    private String mAppId="";
    private String mSplashId="";
    private String mInterstitialId="";
    private String mRewardId="";
    private String mBannerId="";

    public GDTHelper(AxmolActivity activity, String appId, String splashId, String interstitialId, String rewardId, String bannerId){

        mActivity=activity;
        mAppId=appId;
        mSplashId=splashId;
        mInterstitialId=interstitialId;
        mRewardId=rewardId;
        mBannerId=bannerId;

        // The handler must exist before the SDK starts, because onStartSuccess posts through
        // sendMsg, which drops messages while mHandler is null.
        initHandler();
        GDTAdSdk.initWithoutStart(mActivity, mAppId);
        // Splash loading waits for a successful start; on failure nothing loads automatically,
        // though the public load methods still post their messages.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                bIsInit=true;

                sendMsg(MSG_LOAD_SPLASH,100);

            }

            @Override
            public void onStartFailed(Exception e) {
                bIsInit=false;
            }
        });
    }

    @Override
    protected void loadSplash()
    {
        Log.e(TAG_LOG,"loadSplash");
        if(mActivity==null){
            return;
        }
        if(!mSplashId.isEmpty())
        {
            // The splash is only fetched here; it is shown from onADLoaded, and both dismissal and
            // no-fill end the splash phase through removeSplashAd.
            mSplashAd = new SplashAD(mActivity, mSplashId, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    Log.e(TAG_LOG, "SplashAd->onADDismissed");
                    removeSplashAd();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.e(TAG_LOG, "SplashAd->onNoAD");
                    removeSplashAd();
                }

                @Override
                public void onADPresent() {
                    Log.e(TAG_LOG, "SplashAd->onADPresent");
                }

                @Override
                public void onADClicked() {
                    Log.e(TAG_LOG, "SplashAd->onADClicked");
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    Log.e(TAG_LOG, "SplashAd->onADTick");
                }

                @Override
                public void onADExposure() {
                    Log.e(TAG_LOG, "SplashAd->onADExposure");
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    Log.e(TAG_LOG, "SplashAd->onADLoaded");

                    // Shows as soon as the ad loads, calling showSplash directly rather than
                    // posting MSG_SHOW_SPLASH.
                    showSplash();
                }
            });
            mSplashAd.fetchAdOnly();
        }else {
            // With no splash configured, the other formats are requested straight away, as
            // removeSplashAd would do after a splash.
            if( !mInterstitialId.isEmpty()){
                loadInterstitial();
            }
            if( !mRewardId.isEmpty()){
                loadReward();
            }
        }
    }
    @Override
    protected void showSplash()
    {
        Log.e(TAG_LOG,"showSplash");
        if(mActivity==null){
            return;
        }
        // A missing or invalid splash is skipped silently, and no follow-up load is triggered from
        // here.
        if(null!=mSplashAd&&mSplashAd.isValid()){
            // The view work is posted to the UI thread because this method is also called from the
            // splash load callback, not only from the main-looper handler.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mSplashFrameLayout = new FrameLayout(mActivity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity= Gravity.CENTER;
                    // Each call adds a new container over the activity content; removeSplashAd
                    // detaches it from its parent.
                    mActivity.addContentView(mSplashFrameLayout,params);
                    mSplashAd.showAd(mSplashFrameLayout);
                }
            });
        }
    }
    /**
     * Ends the splash phase: drops the container if one was shown, then starts the interstitial
     * and reward loads whose ids are set.
     */
    private void removeSplashAd(){
        Log.e(TAG_LOG,"SplashAd->removeSplashAd");
        if(mSplashFrameLayout!=null){
            Log.e(TAG_LOG,"SplashAd->removeSplashAd22");
            ((ViewGroup) mSplashFrameLayout.getParent()).removeView(mSplashFrameLayout);
            mSplashFrameLayout=null;
        }
        if( !mInterstitialId.isEmpty()){
            loadInterstitial();
        }
        if( !mRewardId.isEmpty()){
            loadReward();
        }
    }
    @Override
    protected void removeBanner()
    {
        Log.e(TAG_LOG,"removeBanner");
        if(mActivity==null){
            return;
        }
        // Detaches the banner from its parent and destroys it; with no banner present nothing
        // happens, so a second call does nothing.
        if(!mBannerId.isEmpty()&&mBannerAd!=null){
            Log.e(TAG_LOG,"banner remove");
            ((ViewGroup) mBannerAd.getParent()).removeView(mBannerAd);
            mBannerAd.destroy();
            mBannerAd=null;
        }
    }
    @Override
    protected void showBanner()
    {
        Log.e(TAG_LOG,"showBanner");
        if(mActivity==null){
            return;
        }
            if(!mBannerId.isEmpty()){
                // Any existing banner is torn down first, so each call builds a fresh view and
                // makes a fresh request.
                if(mBannerAd!=null){
                    removeBanner();
                }
                mBannerAd = new UnifiedBannerView(mActivity, mBannerId, new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        Log.e(TAG_LOG, "GDTBannerAd->onNoAD");
                    }

                    @Override
                    public void onADReceive() {
                        Log.e(TAG_LOG, "GDTBannerAd->onADReceive");
                    }

                    @Override
                    public void onADExposure() {
                        Log.e(TAG_LOG, "GDTBannerAd->onADExposure");
                    }

                    @Override
                    public void onADClosed() {
                        Log.e(TAG_LOG, "GDTBannerAd->onADClosed");

                    }

                    @Override
                    public void onADClicked() {
                        Log.e(TAG_LOG, "GDTBannerAd->onADClicked");
                    }

                    @Override
                    public void onADLeftApplication() {
                        Log.e(TAG_LOG, "GDTBannerAd->onADLeftApplication");
                    }
                });
                Point size=new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(size);

                // Full screen width at a 6.4:1 aspect, e.g. a 1080-pixel-wide display gives 1080 /
                // 6.4 = 168.75, rounded to 169 pixels tall.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x,  Math.round(size.x / 6.4f));
                params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                params.bottomMargin=1;
                // Attached at the bottom center over the activity content before the request is
                // made.
                mActivity.addContentView(mBannerAd,params);
                mBannerAd.loadAD();
            }

    }
    @Override
    protected void loadInterstitial()
    {
        Log.e(TAG_LOG,"loadInterstitial");
        if(mActivity==null){
            return;
        }
        if(!mInterstitialId.isEmpty()){
            if(mInterstitialAd==null)
            {
                mInterstitialAd = new UnifiedInterstitialAD(mActivity, mInterstitialId,new UnifiedInterstitialADListener(){
                    @Override
                    public void onADReceive() {
                        Log.e(TAG_LOG, "InterstitialAd->onADReceive");
                        // Sets the flag directly and always posts the ready message, even if it
                        // was already true, unlike setInterstitialReady, which posts only on
                        // change.
                        mInterstitialReloadCount=0;
                        bIsInterstitialReady=true;
                        sendMsg(MSG_INTERSTITIAL_READY, 100);
                    }

                    @Override
                    public void onVideoCached() {
                        Log.e(TAG_LOG, "InterstitialAd->onVideoCached");
                        // Any successful load or cache resets the retry budget.
                        mInterstitialReloadCount=0;
                        setInterstitialReady(true);
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Log.e(TAG_LOG,"InterstitialAd->onNoAD:"+ error.getErrorCode()+":"+ error.getErrorMsg());

                        // Retries after 100 ms at most MAX_RELOAD_COUNT times in a row; the
                        // counter resets only on a receive or cache, so after three straight
                        // failures no retry follows until a later load succeeds.
                        reloadInterstitial();
                    }

                    @Override
                    public void onADOpened() {
                        Log.e(TAG_LOG,"InterstitialAd->onADOpened");

                    }

                    @Override
                    public void onADExposure() {
                        Log.e(TAG_LOG,"InterstitialAd->onADExposure");

                    }

                    @Override
                    public void onADClicked() {
                        Log.e(TAG_LOG,"InterstitialAd->onADClicked");
                    }

                    @Override
                    public void onADLeftApplication() {
                        Log.e(TAG_LOG,"InterstitialAd->onADLeftApplication");
                    }

                    @Override
                    public void onADClosed() {
                        Log.e(TAG_LOG,"InterstitialAd->onADClosed");
                        //延时再次请求广告
                        sendMsg(MSG_LOAD_INTERSTITIAL,3000);
                    }

                    @Override
                    public void onRenderSuccess() {
                        Log.e(TAG_LOG,"InterstitialAd->onRenderSuccess");

                    }

                    @Override
                    public void onRenderFail() {
                        Log.e(TAG_LOG,"InterstitialAd->onRenderFail");
                    }
                });

            }

            mInterstitialAd.loadFullScreenAD();
            // Each request marks the unit not ready; if it was ready, this posts a not-ready
            // report to the game.
            setInterstitialReady(false);
        }
    }

    @Override
    protected void showInterstitial()
    {

        Log.e(TAG_LOG,"showInterstitial");
        if(mActivity==null){
            return;
        }
        // When no valid ad is held, nothing is shown and a new load is started instead.
        if(null!=mInterstitialAd&&mInterstitialAd.isValid()){
            mInterstitialAd.showFullScreenAD(mActivity);
        }
        else {
            loadInterstitial();
        }
    }

    @Override
    protected void loadReward()
    {
        Log.e(TAG_LOG, "loadReward");
        if (mActivity == null) {
            return;
        }
        if(!mRewardId.isEmpty()){
            // A new ad object and listener replace the previous ones on every load.
            mRewardAd = new RewardVideoAD(mActivity, mRewardId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    Log.e(TAG_LOG, "RewardAd->onADLoad");
                    mRewardReloadCount=0;
                    setRewardReady(true);
                }

                @Override
                public void onVideoCached() {
                    Log.e(TAG_LOG, "RewardAd->onVideoCached");
                    mRewardReloadCount=0;
                    setRewardReady(true);
                }

                @Override
                public void onADShow() {
                    Log.e(TAG_LOG, "RewardAd->onADShow");
                }

                @Override
                public void onADExpose() {
                    Log.e(TAG_LOG, "RewardAd->onADExpose");
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    Log.e(TAG_LOG, "RewardAd->onReward");

                    // Only this callback marks the reward earned; the flag is read later, when
                    // MSG_REWARD_HANDLE is handled.
                    bIsRewardSuccess = true;
                }

                @Override
                public void onADClick() {
                    Log.e(TAG_LOG, "RewardAd->onADClick");
                }

                @Override
                public void onVideoComplete() {
                    Log.e(TAG_LOG, "RewardAd->onVideoComplete");
                }

                @Override
                public void onADClose() {
                    Log.e(TAG_LOG, "RewardAd->onADClose");

                    //加载广告
                    sendMsg(MSG_LOAD_REWARD, 3000);

                    // Closing schedules the next load after 3 s and reports the result 100 ms
                    // later; a close without onReward reports false because showReward cleared the
                    // flag before showing.
                    sendMsg(MSG_REWARD_HANDLE, 100);
                }

                @Override
                public void onError(AdError adError) {
                    Log.e(TAG_LOG, "RewardAd->onError:" + adError.getErrorCode() + "->" + adError.getErrorMsg());

                    // Writes the flag directly and always posts, so the game hears not-ready even
                    // if the flag was already false, then retries under the same three-try limit.
                    bIsRewardReady = false;
                    sendMsg(MSG_REWARD_READY, 100);

                    reloadReward();
                }
            }, true);
            mRewardAd.loadAD();
            setRewardReady(false);
        }
    }

    @Override
    protected void showReward()
    {
        Log.e(TAG_LOG,"showReward");
        if(mActivity==null){
            return;
        }
        if (null != mRewardAd && mRewardAd.isValid()) {
            // The flag is cleared before showing so that only an onReward during this showing can
            // make the later report true.
            bIsRewardSuccess = false;
            mRewardAd.showAD(mActivity);
        }else{
            // With no valid ad, a load is queued and the game gets a failed reward result about
            // 100 ms later.
            loadRewardAd();
            bIsRewardSuccess = false;
            sendMsg(MSG_REWARD_HANDLE, 100);
        }
    }
    @Override
    protected void rewardHandle(final boolean isSuccess)
    {
        if (null!=mActivity) {
            // The result is handed to RHPlatformHandler on the GL thread, since these report
            // methods run from the main-looper handler.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    RHPlatformHandler.rewardAdHandle(isSuccess);
                }
            });
        }
    }

    @Override
    protected void interstitialReady(final boolean isReady)
    {
        if (null!=mActivity) {
            // Same hand-off as rewardHandle, carrying the interstitial ready state.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    RHPlatformHandler.interstitialAdReady(isReady);
                }
            });
        }
    }

    @Override
    protected void rewardReady(final boolean isReady)
    {
        if (null!=mActivity) {
            // Same hand-off as rewardHandle, carrying the rewarded-video ready state.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    RHPlatformHandler.rewardAdReady(isReady);
                }
            });
        }
    }
}
