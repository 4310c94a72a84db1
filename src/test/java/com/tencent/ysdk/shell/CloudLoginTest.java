/*
 * Tests login on a cloud game host through CgSdk set to cloud mode. startOnCloudHost starts a
 * fresh process with the cloud flag set and waits for the start's guest login. hostSends delivers
 * a host event as JSON holding "event" and "params". launchInfo builds the params: login mode,
 * platform 1, openid and token. Results are read through PhoneLoginTest's gameGot(flag, platform),
 * and messages to the host through CgSdk's sentEvents. The backend decides which token it accepts
 * for each openid.
 */
package com.tencent.ysdk.shell;

import static com.tencent.ysdk.shell.PhoneLoginTest.gameGot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

import stub.backend.SdkBackend;

/** The game's cloud login and cloud phone one-click, through the cloud host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    /** The game on a cloud host, its start's guest login done. */
    private static void startOnCloudHost() {
        GameHost.newProcess();
        // Set before the activity is built, so the SDK's start already sees the cloud environment.
        CgSdk.setCloudGameEnv(true);
        Robolectric.buildActivity(AppActivity.class).setup();
        GameHost.await("guest login at start", () -> gameGot(0, ePlatform.Guest));
    }

    private static void hostSends(String event, JSONObject params) throws Exception {
        CgSdk.getInstance().deliverClientEvent(new JSONObject().put("event", event).put("params", params).toString());
    }

    private static JSONObject launchInfo(int mode, String openId, String token) throws Exception {
        // The tests use mode 1 for the host's launch and free-login info, and mode 3 for the
        // answer to a platform login the game asked for.
        return new JSONObject().put("loginMode", mode).put("platform", 1).put("openid", openId).put("token", token);
    }

    @Test
    public void theHostsLaunchInfoLogsTheGameIn() throws Exception {
        startOnCloudHost();
        // No 3104 refusal has reached the game yet. The first message to the host is the init
        // result.
        assertFalse(gameGot(3104, ePlatform.None));
        assertTrue(CgSdk.getInstance().sentEvents().get(0).contains("CG_YSDK_INIT_RESULT"));
        SdkBackend.setCloudToken("cloud-player", "host-token");
        hostSends("CG_INIT_YSDK_EVENT", launchInfo(1, "cloud-player", "host-token"));
        // The QQ login below starts only after the launch info is stored and judged valid.
        GameHost.await("launch info", () -> CloudLoginManager.getInstance().isCloudLaunchInfoValid());
        YSDKApi.login(ePlatform.QQ);

        GameHost.await("cloud login", () -> gameGot(0, ePlatform.QQ));
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals("cloud-player", record.open_id);
        // The token is only checked for being non-empty here; the platform login test compares it
        // exactly.
        assertFalse(record.getAccessToken().isEmpty());
    }

    @Test
    public void aTokenTheBackendRefusesFailsAndACancelOnTheHostIsTold() throws Exception {
        startOnCloudHost();
        SdkBackend.setCloudToken("cloud-player", "host-token");
        // "stale-token" is not the token the backend accepts for this player, so the game gets
        // flag 3104 with platform None.
        hostSends("CG_YSDK_FREE_LOGIN_EVENT", launchInfo(1, "cloud-player", "stale-token"));
        GameHost.await("refusal", () -> gameGot(3104, ePlatform.None));

        // A cancel from the host reaches the game with the host's flag, 3100.
        hostSends("AUTH_LOGIN_CANCEL_FAIL", new JSONObject().put("flag", 3100));
        GameHost.await("cancel", () -> gameGot(3100, ePlatform.None));
    }

    @Test
    public void aPlatformLoginOnTheHostComesBackAsThatPlatformsLogin() throws Exception {
        startOnCloudHost();
        // With the login platforms property overridden, tryCloudLogin declines WX, and a QQ login
        // is sent to the host as a platform login.
        ShadowSystemProperties.override("javaprop.ysdk.loginplatforms", "4");
        assertFalse(CloudLoginManager.getInstance().tryCloudLogin(ePlatform.WX));
        YSDKApi.login(ePlatform.QQ);
        List<String> sent = CgSdk.getInstance().sentEvents();
        assertTrue(sent.get(sent.size() - 1).contains("CG_YSDK_PLATFORM_LOGIN"));

        SdkBackend.setCloudToken("qq-player", "qq-token");
        // The mode-3 answer comes back as a QQ login carrying exactly the host's openid and token.
        hostSends("CG_YSDK_FREE_LOGIN_EVENT", launchInfo(3, "qq-player", "qq-token"));
        GameHost.await("QQ login", () -> gameGot(0, ePlatform.QQ));
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals("qq-player", record.open_id);
        assertEquals("qq-token", record.getAccessToken());
    }

    @Test
    public void phoneOneClickOnTheCloudHostLogsIn() {
        startOnCloudHost();
        // The backend is given a SIM phone number for the one-click login to find.
        SdkBackend.setSimPhone("13700137000");
        YSDKApi.login(ePlatform.Phone);
        Dialog tips = PhoneLoginTest.awaitDialog(PhoneLoginTipsDialog.class);
        PhoneLoginTest.view(tips, "com_tencent_ysdk_tips_login").performClick();
        GameHost.await("phone login", () -> gameGot(0, ePlatform.Phone));
        // The one-click token request went to the host, not to the local device.
        assertTrue(CgSdk.getInstance().sentEvents().stream().anyMatch(e -> e.contains("CG_YSDK_PHONE_OAUTH_GET_GW_TOKEN_LIST")));
    }

    @Test
    public void phoneOneClickThatCannotReachTheHostFallsBackToTheSmsCodeOnce() {
        startOnCloudHost();
        // With the native library missing the host cannot be reached, so the phone login falls
        // back to the SMS code dialog.
        CgSdk.setNativeLibraryMissing(true);
        YSDKApi.login(ePlatform.Phone);
        PhoneLoginTest.awaitDialog(SendPhoneSmsDialog.class);
        // Eleven seconds pass; the SMS dialog must still have been shown only once, with no retry
        // opening it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SendPhoneSmsDialog).count());
    }
}
