/*
 * Each test gets a freshly launched game from GameHost in @Before and calls RHPlatformHandler's
 * static methods. It runs the main looper with idle() before checking toasts, started intents and
 * dialogs through Robolectric shadows. A call made from another thread is checked with
 * waitForStart, which polls between real sleeps.
 */
package com.tallavia.rhlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The game's calls into RHPlatformHandler, answered by AppActivity as the game runs it. */
@RunWith(RobolectricTestRunner.class)
public class RHPlatformHandlerTest {
    private AppActivity activity;

    @Before
    public void start() {
        // GameHost.launch resets the app's static state each time, so no test sees state left by
        // another.
        activity = GameHost.launch().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flagsAndTextsComeFromTheGameSettings() {
        // Indices 0 to 3 decode to 1, while 4 and -1 give 0.
        for (int i = 0; i < 4; i++) {
            assertEquals(1, RHPlatformHandler.decodeInteger(i));
        }
        assertEquals(0, RHPlatformHandler.decodeInteger(4));
        assertEquals(0, RHPlatformHandler.decodeInteger(-1));
        assertEquals("8+", RHPlatformHandler.getGameAgeStr());
        // The title and the about texts are compared against the app's own string resources.
        assertEquals(activity.getString(com.tallavia.nummerge.R.string.app_name), RHPlatformHandler.getGameTitleStr());
        assertTrue(RHPlatformHandler.isGameEnable(activity.getPackageName()));
        assertFalse(RHPlatformHandler.isGameEnable("no.such.game"));
        assertFalse(RHPlatformHandler.isBangsScreen());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aTallScreenHoldsTheBanner() {
        assertTrue(RHPlatformHandler.isCanHoldBanner());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void aWideScreenDoesNot() {
        assertFalse(RHPlatformHandler.isCanHoldBanner());
    }

    @Test
    public void toastShowsAndAnEmptyOneDoesNot() {
        int shown = ShadowToast.shownToastCount();
        // An empty text shows no toast, so the count stays the same.
        RHPlatformHandler.showToast("");
        idle();
        assertEquals(shown, ShadowToast.shownToastCount());
        RHPlatformHandler.showToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkCountsWifiCellularAndEthernetOnly() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // The capabilities are attached to the active network first, so transports added to them
        // afterwards are seen by the next check.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Bluetooth alone doesn't count as a network; adding WiFi makes it available.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        assertFalse(RHPlatformHandler.isNetworkAvailable());
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(RHPlatformHandler.isNetworkAvailable());
        // With no active network the check fails, even though the capabilities still list WiFi.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(RHPlatformHandler.isNetworkAvailable());
    }

    @Test
    public void storeAndSettingsPagesOpen() {
        RHPlatformHandler.gotoSetNetwork();
        idle();
        // Started intents are read back one at a time from the shadow activity, in the order they
        // were started.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        RHPlatformHandler.rateGame();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // showMoreGame is called from a new thread, so its intent may start only later;
        // waitForStart polls for it.
        new Thread(RHPlatformHandler::showMoreGame).start();
        Intent more = waitForStart();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search"));
    }

    private Intent waitForStart() {
        // 200 rounds of idle and a 10 ms sleep allow about two seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            sleep();
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Also used by GDTHelperTest's polling loop.
     */
    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aboutShowsTheGameNameAndSubtitle() {
        RHPlatformHandler.showAbout();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.tallavia.nummerge.R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(com.tallavia.nummerge.R.string.app_subtitle), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void exitAsksAndConfirmEndsTheGame() {
        RHPlatformHandler.showExitView();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.tallavia.nummerge.R.string.quit_msg), shadowOf(dialog).getMessage().toString());
        // The negative button leaves the activity running; the positive button of a second exit
        // dialog finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        RHPlatformHandler.showExitView();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
