/*
 * Checks the traffic between the started game and the test backend: config switches, event reports
 * and their common fields, and the local report_cgi table that holds events until they are sent.
 * received filters backend events by event_code. kept counts all rows in the table, so waiting for
 * 0 shows the queue has drained. The last two tests install the store app's package before start;
 * one also adds a shadow that makes every startService throw.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import stub.backend.SdkBackend;

/** The SDK's config and event reports against the backend stand-in, from the started game. */
@RunWith(RobolectricTestRunner.class)
public class BackendRoutesTest {
    private static List<JSONObject> received(String eventCode) {
        return SdkBackend.events().stream().filter(e -> eventCode.equals(e.optString("event_code"))).collect(Collectors.toList());
    }

    private static long kept() {
        return DatabaseUtils.queryNumEntries(ReportCgiDbHelper.getInstance().getReadableDatabase(), "report_cgi");
    }

    @Test
    public void configRequestFetchesTheAppsSwitches() throws Exception {
        GameHost.launch();
        // Waiting first for the start's own config fetch, with pay tips on, means the switch
        // turning off below can only come from sendConfigRequest.
        GameHost.await("start config", () -> SwitchManager.getInstance().isPayTipsEnabled());
        SdkBackend.setAppSwitch("1000000001", "ysdk_pay_tips", false);
        // Only these two switches change; the pay pop-window switch is left alone and must still
        // read true.
        SdkBackend.setAppSwitch("1000000001", "ysdk_self_update", false);
        YSDKApi.sendConfigRequest();
        GameHost.await("config", () -> !SwitchManager.getInstance().isPayTipsEnabled());
        assertFalse(SwitchManager.getInstance().isSelfUpdateEnabled());
        assertTrue(SwitchManager.getInstance().isPayPopWindowEnabled());
    }

    @Test
    public void eventsReachTheBackendWithTheReportFields() throws Exception {
        GameHost.launch();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        YSDKApi.reportEvent("GAME_LEVEL_UP", params, true);
        GameHost.await("event", () -> received("GAME_LEVEL_UP").size() == 1);
        JSONObject event = received("GAME_LEVEL_UP").get(0);
        assertEquals("nummerge_default", event.getString("media_channel"));
        assertEquals("ysdk", event.getString("biz_id"));
        assertFalse(event.getString("session_id").isEmpty());
        // Parameters arrive URL-encoded in event_value: "level=3" becomes "level%3D3", since '='
        // encodes as %3D.
        assertTrue(event.getString("event_value").contains("level%3D3"));
        // Once the event is delivered, its row must leave the table.
        GameHost.await("table emptied", () -> kept() == 0);
    }

    @Test
    public void aReportBeforeInitLeavesTheReportsWorkingAfterIt() {
        GameHost.newProcess();
        // This report comes before the activity sets up the SDK. Only the later report is checked,
        // to show the early call did not stop reports from working.
        YSDKApi.reportEvent("EARLY_EVENT", new HashMap<>(), true);
        Robolectric.buildActivity(AppActivity.class).setup();
        YSDKApi.reportEvent("LATE_EVENT", new HashMap<>(), true);
        GameHost.await("event", () -> received("LATE_EVENT").size() == 1);
    }

    @Test
    public void whileTheBackendIsDownEventsWaitAndGoOutLater() throws Exception {
        GameHost.launch();
        SdkBackend.stop();
        YSDKApi.reportEvent("OFFLINE_EVENT", new HashMap<>(), true);
        // With the backend down, the event is kept in the table instead of being lost.
        GameHost.await("kept", () -> kept() >= 1);
        // After a 300 ms pause the row is still kept, so a failed send must not drop it.
        Thread.sleep(300);
        GameHost.await("send failed", () -> kept() >= 1);
        SdkBackend.start();
        // A new report after the restart; the test expects the kept event to arrive along with it.
        YSDKApi.reportGameRoleInfo("z1", "r1", "hero", "5", 1L, 2L, 3L, new HashMap<>());
        GameHost.await("both sent", () -> received("OFFLINE_EVENT").size() == 1 && received("YSDK_GAME_ROLE_INFO").size() == 1);
        assertTrue(received("YSDK_GAME_ROLE_INFO").get(0).getString("event_value").contains("hero"));
        GameHost.await("table emptied", () -> kept() == 0);
    }

    private static void startWithTheStoreApp() {
        GameHost.newProcess();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        // Adding a package with the store app's name makes it look installed. The start then wakes
        // the store app and sends a YSDK_Wake_Up report.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Robolectric.buildActivity(AppActivity.class).setup();
        GameHost.await("wake up report", () -> received("YSDK_Wake_Up").size() == 1);
    }

    @Test
    public void withTheStoreAppInstalledTheStartWakesItAndReportsIt() {
        startWithTheStoreApp();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With service starts allowed, the wake is a started service of this class.
        assertEquals("com.tencent.assistant.sdk.SDKSupportService", started.getComponent().getClassName());
    }

    /** The host refusing service starts, as Android does for an app in the background. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowRefusedServiceStart extends ShadowContextImpl {
        /**
         * In tests that use this shadow, every service start through ContextImpl throws
         * IllegalStateException.
         */
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
        }
    }

    @Test
    @Config(shadows = ShadowRefusedServiceStart.class)
    public void aRefusedServiceStartStillWakesTheStoreAppByBinding() throws Exception {
        startWithTheStoreApp();
        // "wake_up_type%3D0" is "wake_up_type=0" URL-encoded. With the start refused, the wake is
        // still reported, with type 0.
        assertTrue(received("YSDK_Wake_Up").get(0).getString("event_value").contains("wake_up_type%3D0"));
    }
}
