/*
 * Serializes ad work for one ad network through a single Handler on the main looper. Public load,
 * show and banner calls and SDK callbacks all post message codes with sendMsg, and the handler
 * dispatches them to the abstract methods a subclass implements. The ready and reward flags are
 * shared with the subclass, and report messages read them when handled, not when posted.
 * initHandler must run before any message is sent, or the message is dropped.
 */
package com.tallavia.rhlibs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class RHAdHelper {
    /**
     * Codes must stay distinct, because sendMsg cancels pending messages by code.
     */
    protected final int MSG_LOAD_SPLASH = 1;
    protected final int MSG_SHOW_SPLASH = 2;
    protected final int MSG_LOAD_INTERSTITIAL = 3;
    protected final int MSG_SHOW_INTERSTITIAL = 4;
    protected final int MSG_LOAD_REWARD = 5;
    protected final int MSG_SHOW_REWARD = 6;
    protected final int MSG_SHOW_BANNER = 7;
    protected final int MSG_REMOVE_BANNER = 8;
    protected final int MSG_INTERSTITIAL_READY=9;
    protected final int MSG_REWARD_READY=10;
    protected final int MSG_REWARD_HANDLE =11;

    /**
     * Cap on back-to-back retries after a failed load; the subclass resets the counters when a
     * load succeeds.
     */
    protected final int MAX_RELOAD_COUNT=3;
    protected int mInterstitialReloadCount=0;
    protected int mRewardReloadCount=0;

    protected boolean bIsInterstitialReady=false;
    protected boolean bIsRewardReady=false;
    protected boolean bIsRewardSuccess = false;

    protected Handler mHandler=null;
    protected boolean bIsInit=false;
    protected void initHandler()
    {
        // Bound to the main looper, so every dispatched load, show and report method runs on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case MSG_LOAD_SPLASH:
                        loadSplash();
                        break;
                    case MSG_SHOW_SPLASH:
                        showSplash();
                        break;
                    case MSG_LOAD_INTERSTITIAL:
                        loadInterstitial();
                        break;
                    case MSG_SHOW_INTERSTITIAL:
                        showInterstitial();
                        break;
                    case MSG_LOAD_REWARD:
                        loadReward();
                        break;
                    case MSG_SHOW_REWARD:
                        showReward();
                        break;
                    case MSG_SHOW_BANNER:
                        showBanner();
                        break;
                    case MSG_REMOVE_BANNER:
                        removeBanner();
                        break;
                    case MSG_INTERSTITIAL_READY:
                        // Flags are read when the message runs, so several changes within the 100
                        // ms delay collapse into one report of the latest value.
                        interstitialReady(bIsInterstitialReady);
                        break;
                    case MSG_REWARD_READY:
                        rewardReady(bIsRewardReady);
                        break;
                    case MSG_REWARD_HANDLE:
                        rewardHandle(bIsRewardSuccess);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Cancels any pending message with the same code and schedules a new one, so the latest delay
     * wins; e.g. a 3000 ms reward reload followed a second later by loadRewardAd runs about 100 ms
     * after that call.
     */
    protected void sendMsg(int what, int delay)
    {
        if(mHandler!=null) {
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }
    protected abstract void loadSplash();
    protected abstract void showSplash();
    protected abstract void removeBanner();
    protected abstract void showBanner();
    protected abstract void loadInterstitial();
    protected abstract void showInterstitial();
    protected abstract void loadReward();
    protected abstract void showReward();
    protected abstract void rewardHandle(final boolean isSuccess);
    protected abstract void interstitialReady(final boolean isReady);
    protected abstract void rewardReady(final boolean isReady);

    /**
     * Counts 0, 1 and 2 pass, so three retries run; the third lifts the count to 3, and later
     * calls do nothing until the subclass resets it.
     */
    protected void reloadInterstitial()
    {
        //加载广告
        if(mInterstitialReloadCount<MAX_RELOAD_COUNT) {
            ++mInterstitialReloadCount;
            sendMsg(MSG_LOAD_INTERSTITIAL,100);
        }
    }
    protected void reloadReward()
    {
        //加载广告
        if(mRewardReloadCount<MAX_RELOAD_COUNT) {
            ++mRewardReloadCount;
            sendMsg(MSG_LOAD_REWARD,100);
        }
    }
    /**
     * Posts a report only when the value changes, so repeated settings to the same value send
     * nothing.
     */
    protected void  setInterstitialReady(boolean isReady)
    {
        if(bIsInterstitialReady!=isReady){
            bIsInterstitialReady=isReady;
            sendMsg(MSG_INTERSTITIAL_READY, 100);
        }
    }
    protected void setRewardReady(boolean isReady){
        if(bIsRewardReady!=isReady){
            bIsRewardReady=isReady;
            sendMsg(MSG_REWARD_READY,100);
        }
    }
    public RHAdHelper()
    {
    }
    public void loadSplashAd()
    {
        sendMsg(MSG_LOAD_SPLASH,100);
    }
    public void showSplashAd()
    {
        sendMsg(MSG_SHOW_SPLASH,100);
    }
    public void loadInterstitialAd()
    {
        sendMsg(MSG_LOAD_INTERSTITIAL,100);
    }
    public void showInterstitialAd()
    {
        sendMsg(MSG_SHOW_INTERSTITIAL,100);
    }

    public void loadRewardAd()
    {
        sendMsg(MSG_LOAD_REWARD,100);
    }
    public void showRewardAd()
    {
        sendMsg(MSG_SHOW_REWARD,100);
    }
    /**
     * Show and remove use different codes, so a show followed by a remove both run in send order
     * with no delay; only repeats of the same action collapse.
     */
    public void setBannerVisible(boolean show)
    {
        if(show){
            sendMsg(MSG_SHOW_BANNER,0);
        }else{
            sendMsg(MSG_REMOVE_BANNER,0);
        }
    }
}
