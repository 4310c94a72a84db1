package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import stub.backend.SdkBackend;

/** The cloud login and the cloud phone one-click, through the cloud host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    private final LoginRecorder recorder = new LoginRecorder();

    private void startOnCloudHost() {
        GameHost.newProcess();
        CgSdk.setCloudGameEnv(true);
        Robolectric.buildActivity(AppActivity.class).setup();
        LoginManager.getInstance().setUserListener(recorder);
    }

    private static void hostSends(String event, JSONObject params) throws Exception {
        CgSdk.getInstance().deliverClientEvent(new JSONObject().put("event", event).put("params", params).toString());
    }

    private static JSONObject launchInfo(String openId, String token) throws Exception {
        return new JSONObject().put("loginMode", 1).put("platform", 1).put("openid", openId).put("token", token);
    }

    private UserLoginRet awaitLogin() {
        GameHost.await("cloud login result", () -> !recorder.logins.isEmpty());
        return recorder.last();
    }

    @Test
    public void theHostsLaunchInfoLogsTheGameIn() throws Exception {
        startOnCloudHost();
        assertTrue(CgSdk.getInstance().sentEvents().get(0).contains("CG_YSDK_INIT_RESULT"));
        SdkBackend.setCloudToken("cloud-player", "host-token");
        hostSends("CG_INIT_YSDK_EVENT", launchInfo("cloud-player", "host-token"));
        GameHost.await("launch info", () -> LoginManager.getInstance().isCloudLaunchInfoValid());
        LoginManager.getInstance().login(ePlatform.QQ);

        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        assertEquals("cloud-player", ret.open_id);
        assertFalse(ret.getAccessToken().isEmpty());
        assertEquals(ret.open_id, LoginManager.getInstance().getLocalLoginRet().open_id);
    }

    @Test
    public void aTokenTheBackendRefusesFailsAndACancelOnTheHostIsTold() throws Exception {
        startOnCloudHost();
        SdkBackend.setCloudToken("cloud-player", "host-token");
        hostSends("CG_YSDK_FREE_LOGIN_EVENT", launchInfo("cloud-player", "stale-token"));
        assertEquals(103103, awaitLogin().flag);

        hostSends("AUTH_LOGIN_CANCEL_FAIL", new JSONObject().put("flag", 3100));
        GameHost.await("cancel", () -> recorder.logins.size() == 2);
        assertEquals(3100, recorder.last().flag);
    }

    @Test
    public void aPlatformLoginOnTheHostComesBackAsThatPlatformsLogin() throws Exception {
        startOnCloudHost();
        ShadowSystemProperties.override("javaprop.ysdk.loginplatforms", "4");
        assertFalse(LoginManager.getInstance().tryCloudLogin(ePlatform.WX));
        assertTrue(LoginManager.getInstance().tryCloudLogin(ePlatform.QQ));
        List<String> sent = CgSdk.getInstance().sentEvents();
        assertTrue(sent.get(sent.size() - 1).contains("CG_YSDK_PLATFORM_LOGIN"));

        QQSdkHolder.getInstance().setUserListener(recorder);
        SdkBackend.setCloudToken("qq-player", "qq-token");
        hostSends("CG_YSDK_FREE_LOGIN_EVENT", launchInfo("qq-player", "qq-token").put("loginMode", 3));
        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.ret);
        assertEquals("qq-player", ret.open_id);
        assertEquals("qq-token", ret.getAccessToken());
    }

    @Test
    public void phoneOneClickOnTheCloudHostLogsIn() {
        startOnCloudHost();
        SdkBackend.setSimPhone("13700137000");
        PhoneLoginManager.getInstance().setUserListener(recorder);
        PhoneLoginManager.getInstance().login();
        GameHost.await("tips", () -> ShadowDialog.getLatestDialog() instanceof PhoneLoginTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(ResourceUtil.getId("com_tencent_ysdk_tips_login")).performClick();
        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.ret);
        assertEquals(9, ret.platform);
        assertTrue(CgSdk.getInstance().sentEvents().stream().anyMatch(e -> e.contains("CG_YSDK_PHONE_OAUTH_GET_GW_TOKEN_LIST")));
    }
}
