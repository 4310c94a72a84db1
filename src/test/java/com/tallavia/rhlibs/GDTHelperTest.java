/*
 * Each test starts the game through GameHost and drives app time with idleFor. Ad outcomes are
 * checked in two ways. One is the calls ShadowRHPlatformHandler recorded, each tagged with the
 * thread it arrived on. The other is the views and dialogs the ads put into the activity.
 */
package com.tallavia.rhlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tallavia.game.ShadowRHPlatformHandler;
import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

/** The game's ads as AppActivity starts them, with what the game's native side receives. */
@RunWith(RobolectricTestRunner.class)
public class GDTHelperTest {
    private AppActivity activity;

    private void startGame() {
        activity = GameHost.launch().get();
        idleFor(200);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // idle() then runs anything still queued that is due at the new clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** Waits until the game's native side received this many of the call, on the GL thread. */
    private static void awaitReceived(String call, int times) {
        // Up to 300 rounds, each of 200 ms of looper time plus a short real sleep from
        // RHPlatformHandlerTest, so work on other threads can reach the GL thread.
        for (int i = 0; i < 300; i++) {
            idleFor(200);
            // Counting with frequency lets a test wait for a second ready event after a reload. A
            // call recorded on any other thread doesn't count.
            if (Collections.frequency(ShadowRHPlatformHandler.received(), call + "@GLThread") >= times) {
                return;
            }
            RHPlatformHandlerTest.sleep();
        }
        throw new AssertionError(call + " x" + times + " not in " + ShadowRHPlatformHandler.received());
    }

    private static void clickClose(Dialog dialog) {
        // The close button is the first child of the LinearLayout that is the dialog's first
        // content view.
        LinearLayout root = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(0)).performClick();
    }

    @Test
    public void splashShowsThenInterstitialAndRewardLoad() {
        startGame();
        // Two content children while the splash shows; after 5 s of app time only one is left.
        assertEquals(2, content().getChildCount());
        idleFor(5000);
        assertEquals(1, content().getChildCount());
        awaitReceived("interstitialAdReady(true)", 1);
        awaitReceived("rewardAdReady(true)", 1);
    }

    @Test
    public void interstitialShowsAndReloadsAfterClose() {
        startGame();
        idleFor(5000);
        awaitReceived("interstitialAdReady(true)", 1);
        RHPlatformHandler.showInterstitialAd();
        idleFor(100);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Closing the interstitial leads to a reload, seen as a second ready event after 3 s more
        // of app time.
        clickClose(ad);
        assertFalse(ad.isShowing());
        idleFor(3000);
        awaitReceived("interstitialAdReady(true)", 2);
    }

    @Test
    public void rewardIsReportedOnlyForAVideoWatchedToTheEnd() {
        startGame();
        idleFor(5000);
        awaitReceived("rewardAdReady(true)", 1);
        RHPlatformHandler.showRewardAd();
        idleFor(100);
        Dialog watched = ShadowDialog.getLatestDialog();
        // The video runs its full VIDEO_MILLIS of app time before the close, so this showing
        // counts as watched.
        idleFor(RewardVideoAD.VIDEO_MILLIS);
        clickClose(watched);
        awaitReceived("rewardAdHandle(true)", 1);

        idleFor(3000);
        RHPlatformHandler.showRewardAd();
        idleFor(100);
        Dialog closedEarly = ShadowDialog.getLatestDialog();
        // The second showing is a new dialog, closed at once. It must be reported false, and true
        // must still appear only once.
        assertTrue(closedEarly != watched && closedEarly.isShowing());
        clickClose(closedEarly);
        awaitReceived("rewardAdHandle(false)", 1);
        assertEquals(1, Collections.frequency(ShadowRHPlatformHandler.received(), "rewardAdHandle(true)@GLThread"));
    }

    @Test
    public void bannerShowsAndIsRemoved() {
        startGame();
        RHPlatformHandler.setBannerAdVisible(true);
        // idleFor(0) runs the posted banner change without moving the clock.
        idleFor(0);
        View banner = content().getChildAt(content().getChildCount() - 1);
        assertTrue(banner instanceof UnifiedBannerView);
        assertEquals(1, ((UnifiedBannerView) banner).getChildCount());
        RHPlatformHandler.setBannerAdVisible(false);
        idleFor(0);
        assertEquals(null, banner.getParent());
    }

    @Test
    public void offlineNoAdsRetryAtMostThreeTimesAndRewardFails() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the interstitial is loaded once and then retried three times
        // within 2 s, and showing a reward ad reports false.
        shadowOf(cm).setActiveNetworkInfo(null);
        startGame();
        idleFor(2000);
        long loads = ShadowLog.getLogsForTag("GDTHelper").stream().filter(l -> l.msg.equals("loadInterstitial")).count();
        assertEquals(1 + 3, loads);
        assertEquals(1, content().getChildCount());
        RHPlatformHandler.showRewardAd();
        awaitReceived("rewardAdHandle(false)", 1);
    }
}
