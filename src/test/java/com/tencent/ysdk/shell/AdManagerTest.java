/*
 * Tests the login ad across a fresh game start. startWithAd gives the backend an ad whose time
 * window is set relative to the Robolectric clock, sets up the activity, and waits for the guest
 * login. shownAd picks out the ad dialog by its image view. webViewIn searches a view tree for the
 * page a tap opens. reported counts an event both in the local report_cgi table and among the
 * events the backend received, so the count holds whether the event has been sent yet or not.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.List;

import stub.backend.SdkBackend;

/** The login ad, as the game's start loads it and its guest login shows it. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final String PAGE = "https://ad.example/landing";

    /**
     * Offsets are milliseconds from the shadow clock's current time. (-1000, 60000) puts now
     * inside the window; (60000, 120000) puts the whole window a minute ahead.
     */
    private static void startWithAd(long startOffset, long endOffset) throws Exception {
        GameHost.newProcess();
        long now = ShadowSystem.currentTimeMillis();
        SdkBackend.setAd("http://127.0.0.1:1/none.png", PAGE, now + startOffset, now + endOffset);
        Robolectric.buildActivity(AppActivity.class).setup();
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
    }

    /** The reports of the event kept for sending or already sent. */
    private static long reported(String event) {
        // The first term counts rows whose key column equals the event name. The second counts
        // received events whose event_code matches.
        return DatabaseUtils.queryNumEntries(ReportCgiDbHelper.getInstance().getReadableDatabase(), "report_cgi", "key = ?",
                new String[]{event}) + SdkBackend.events().stream().filter(e -> event.equals(e.optString("event_code"))).count();
    }

    private static Dialog shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is the latest one, is still showing, and holds the ad image;
        // anything else gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_image")) != null
                ? dialog : null;
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view never enters the loop and
        // returns null. The search is depth-first, and the first WebView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAdInItsTimeShowsOnceAfterTheLoginAndATapOpensItsPage() throws Exception {
        startWithAd(-1000, 60000);
        GameHost.await("ad", () -> shownAd() != null);
        Dialog ad = shownAd();
        ad.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_image")).performClick();
        // The tap dismisses the ad itself before the page opens.
        assertFalse(ad.isShowing());
        // The browser is recognized as a showing dialog newer than the ad.
        GameHost.await("browser", () -> ShadowDialog.getLatestDialog() != ad && ShadowDialog.getLatestDialog().isShowing());
        WebView page = webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Only the prefix is compared, so text appended after the page address still passes.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(PAGE));
        // Exactly one show report, even after the tap, so showing the ad is reported once.
        assertEquals(1, reported("YSDK_AD_SHOW_AD"));
    }

    @Test
    public void closingTheAdLetsTheNextQueuedPopupShow() throws Exception {
        startWithAd(-1000, 60000);
        GameHost.await("ad", () -> shownAd() != null);
        List<String> ran = new ArrayList<>();
        // This priority-1 task is queued while the ad is up. The ad must hold it back until the ad
        // is closed.
        FloatingWindowManager.getInstance().addTask(new FloatingWindowTask() {
            @Override
            public int getPriority() {
                return 1;
            }

            @Override
            public void execute() {
                ran.add("next");
            }
        });
        // The condition is already true; the call serves as a pause before checking that the
        // queued task has not run.
        GameHost.await("a moment", () -> true);
        assertTrue(ran.isEmpty());
        shownAd().findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_close")).performClick();
        GameHost.await("next popup", () -> ran.contains("next"));
    }

    @Test
    public void anAdOutsideItsTimeOrNoAdShowsNothing() throws Exception {
        startWithAd(60000, 120000);
        // A cache report shows the ad was fetched and stored even though its window has not
        // opened.
        GameHost.await("ad cached", () -> reported("YSDK_AD_CACHE_AD") == 1);
        assertEquals(null, shownAd());
        // A second launch, still before the window opens, also logs in as guest and again shows no
        // ad.
        GameHost.launch();
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        GameHost.await("a moment", () -> true);
        assertEquals(null, shownAd());
    }
}
