/*
 * Acts as a static bridge between the game and Android services. init stores the Activity and an
 * IRHAppHanlder, and initAds stores an RHAdHelper. The remaining methods either forward to those
 * objects or query the platform directly. Before setup, forwarding methods do nothing and queries
 * return false or an empty string. Toasts, store links and settings screens are posted to the
 * Activity's UI thread, so callers on other threads can use them. The native methods at the end go
 * the other way, letting Java report ad readiness, reward handling and touch blocking to native
 * code.
 */
package com.tallavia.rhlibs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class RHPlatformHandler {
    /**
     * This field is shared by every static method here. Only init assigns it, and nothing in this
     * class clears it.
     */
    private static Activity mActivity;
    private static IRHAppHanlder mAppHandler = null;
    private static RHAdHelper mAdHelper = null;

    public static void init(Activity activity, IRHAppHanlder appHandler){
        mActivity = activity;
        mAppHandler = appHandler;
    }

    public static void initAds(RHAdHelper helper){
        mAdHelper = helper;
    }

    /**
     * Packs four feature switches into an int: index 0 is splash, 1 is about, 2 is rate and 3 is
     * more games. The result is 1 when the switch is on, and 0 when it is off or the index is out
     * of range. For example, index 2 with isShowRateGameBtn true gives 1, while index 4 or -1
     * gives 0.
     */
    public static int decodeInteger(int index){
        boolean[] flags = new boolean[]{
            isShowSplashScene(),
            isShowAboutBtn(),
            isShowRateGameBtn(),
            isShowMoreGameBtn()
        };
        return (index < 0 || index >= 4 || !flags[index])?0:1;
    }

    /**
     * Each forwarding query below follows this pattern: it asks the app handler when one is set,
     * otherwise it returns false or "".
     */
    public static boolean isGameEnable(String packageName){
        if (mAppHandler != null){
            return mAppHandler.isGameEnable(packageName);
        }
        return false;
    }

    public static boolean isShowSplashScene(){
        if (mAppHandler != null){
            return mAppHandler.isShowSplashScene();
        }
        return false;
    }

    public static String getGameAgeStr(){
        if (mAppHandler != null){
            return mAppHandler.getGameAgeStr();
        }
        return "";
    }

    public static String getRegistrationNum(){
        if (mAppHandler != null){
            return mAppHandler.getRegistrationNum();
        }
        return "";
    }

    public static String getGameTitleStr(){
        if (mAppHandler != null){
            return mAppHandler.getGameTitleStr();
        }
        return "";
    }

    /**
     * The cutout is only queried on API 28 and above, through the decor view's root window insets.
     * Older versions, or a missing Activity, give false.
     */
    public static boolean isBangsScreen(){
        boolean hasNotch = false;
        if(Build.VERSION.SDK_INT >= 28) {
            if (mActivity != null && mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                hasNotch = true;
            }
        }
        return hasNotch;
    }

    /**
     * A screen counts as able to hold a banner when width divided by height is below 0.57. For
     * example, 1080x2340 gives about 0.46, so true; 1200x1920 gives 0.625, so false. The float
     * cast avoids integer division, which would always give 0. init must have set the Activity
     * before this is called.
     */
    public static boolean isCanHoldBanner(){
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (((float)metrics.widthPixels / metrics.heightPixels) < 0.57){
            return true;
        }
        return false;
    }

    public static void showExitView(){
        if (mAppHandler == null){
            return;
        }
        mAppHandler.showExitView();
    }

    public static boolean isShowRateGameBtn(){
        if (mAppHandler != null){
            return mAppHandler.isShowRateGameBtn();
        }
        return false;
    }

    /**
     * Opens this app's own store page. The package name is read back through PackageManager. If
     * that lookup throws NameNotFoundException, the name stays empty and nothing is opened.
     */
    public static void rateGame(){
        if (mActivity == null){
            return;
        }

        PackageManager manager = mActivity.getPackageManager();
        String tempPackage = "";
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            tempPackage = info.packageName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        if (tempPackage != null && !tempPackage.isEmpty()){
            final String packageName = tempPackage;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        if (mActivity != null){
                            mActivity.startActivity(intent);
                        }
                    }
                    catch (ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static boolean isShowMoreGameBtn(){
        if (mAppHandler != null){
            return mAppHandler.isShowMoreGameBtn();
        }
        return false;
    }

    public static void showMoreGame(){
        if (mAppHandler != null){
            mAppHandler.showMoreGame();
        }
    }

    public static boolean isShowAboutBtn(){
        if (mAppHandler != null){
            return mAppHandler.isShowAboutBtn();
        }
        return false;
    }

    public static void showAbout(){
        if (mAppHandler == null){
            return;
        }
        mAppHandler.showAbout();
    }

    public static void showToast(final String msg){
        // A null or empty message returns without posting anything.
        if (mActivity == null || msg == null || msg.isEmpty()){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is built inside the posted Runnable, so it is always created on the UI
                // thread.
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true only when the active network reports Wi-Fi, cellular or Ethernet transport.
     * Each of these gives false: no Activity, no connectivity service, no active network, no
     * capabilities, or any other transport.
     */
    public static boolean isNetworkAvailable(){
        if (mActivity == null){
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null){
            return false;
        }

        Network network = manager.getActiveNetwork();
        if (network == null){
            return false;
        }

        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities == null){
            return false;
        }

        //wifi网络
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
            return true;
        }
        //移动网络
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
            return true;
        }
        //以太网
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)){
            return true;
        }
        return false;
    }

    public static void gotoSetNetwork() {
        if (mActivity == null){
            return;
        }
        // Tries the Wi-Fi settings screen first. If starting it throws, falls back to the general
        // settings screen.
        mActivity.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mActivity.startActivity(intent);
            }
            catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * The ad methods forward to the helper set by initAds and do nothing before it has been
     * called.
     */
    public static void showSplashAd(){
        if (mAdHelper != null){
            mAdHelper.showSplashAd();
        }
    }

    public static void showInterstitialAd(){
        if (mAdHelper != null){
            mAdHelper.showInterstitialAd();
        }
    }

    public static void showRewardAd(){
        if (mAdHelper != null){
            mAdHelper.showRewardAd();
        }
    }

    public static void setBannerAdVisible(boolean visible){
        if (mAdHelper != null){
            mAdHelper.setBannerVisible(visible);
        }
    }

    /**
     * These methods are implemented in native code through JNI. Calling one before the native
     * library that provides them is loaded throws UnsatisfiedLinkError.
     */
    public static native void rewardAdReady(boolean isReady);
    public static native void interstitialAdReady(boolean isReady);
    public static native void rewardAdHandle(boolean isHandle);
    public static native void blockTouch(boolean isBlock);
}
