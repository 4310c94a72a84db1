package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tallavia.nummerge.GameHost;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.SdkBackend;
import stub.wx.WxApp;

/** WX login through the WX holder as the login hub calls it, with the WX app and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {
    /** Records what the WX login tells the hub. */
    static class Hub implements UserListener {
        final List<UserLoginRet> logins = new CopyOnWriteArrayList<>();
        final List<UserRelationRet> relations = new CopyOnWriteArrayList<>();

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            logins.add(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            relations.add(ret);
        }
    }

    private Hub hub;

    /** A new start of the game, its WX login told to a new hub. */
    private WXApiHolder start() {
        GameHost.launch();
        hub = new Hub();
        WXApiHolder wx = WXApiHolder.getInstance();
        wx.setUserListener(hub);
        return wx;
    }

    private UserLoginRet awaitLogin() {
        GameHost.await("login told", () -> !hub.logins.isEmpty());
        return hub.logins.remove(0);
    }

    /** The WX app's answer as the game's activity gets it from the entry activity. */
    private static Intent toGame(Activity entry) {
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    /** The player logs in with the WX app and the user answers errCode; the hub's steps follow. */
    private UserLoginRet loginWithWxApp(WXApiHolder wx, int errCode, String openId) {
        WxApp.install();
        wx.login();
        Intent[] request = new Intent[1];
        GameHost.await("request to WX", () -> (request[0] = WxApp.takeRequest()) != null);
        SendAuth.Req sent = (SendAuth.Req) request[0].getSerializableExtra(WXAPIFactory.EXTRA_REQ);
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message", sent.scope);
        // The hub hands the answer on, sees the wakeup 103002, and logs in with its record on resume.
        assertEquals(103002, wx.handleIntent(toGame(WxApp.answerLogin(request[0], errCode, openId))).flag);
        wx.loginWithRecord();
        return awaitLogin();
    }

    /** The stored record changed as the test says, then the game started anew. */
    private WXApiHolder restartWithRecord(java.util.function.Consumer<WXLoginRet> change) {
        WXLoginRet stored = LoginRecordDb.readLastLoginRet();
        change.accept(stored);
        LoginRecordDb.saveLoginRet(stored);
        return start();
    }

    @Test
    public void wxLoginGivesTheUsersTokensAndTheRecordAnswersThem() {
        WXApiHolder wx = start();
        UserLoginRet ret = loginWithWxApp(wx, 0, "wx-open-1");
        assertEquals(0, ret.flag);
        assertEquals("wx-open-1", ret.open_id);
        assertTrue(ret.getAccessToken().startsWith("atk-") && ret.getRefreshToken().startsWith("rtk-"));
        UserLoginRet record = wx.getLocalLoginRet();
        assertEquals(0, record.flag);
        assertEquals("wx-open-1", record.open_id);
        assertEquals(ret.getAccessToken(), record.getAccessToken());
        assertEquals("wechat_wx-nummerge_default", record.pf);
        WxConfigChecker.checkWxEntry();
        assertTrue(ConfigChecker.getErrors().stream().noneMatch(e -> e.contains("WXEntryActivity")));
    }

    @Test
    public void aCancelledWxLoginGivesTheCancelFlagAndKeepsNoRecord() {
        WXApiHolder wx = start();
        UserLoginRet ret = loginWithWxApp(wx, -2, "wx-open-2");
        assertEquals(1, ret.ret);
        assertEquals(2002, ret.flag);
        assertEquals(3100, wx.getLocalLoginRet().flag);
    }

    @Test
    public void logoutClearsTheRecord() {
        WXApiHolder wx = start();
        loginWithWxApp(wx, 0, "wx-open-3");
        wx.logout();
        UserLoginRet record = wx.getLocalLoginRet();
        assertEquals(3100, record.flag);
        assertEquals("", record.open_id);
        assertEquals(3100, start().getLocalLoginRet().flag);
    }

    @Test
    public void autoLoginLogsInAgainFromTheStoredRecord() {
        UserLoginRet first = loginWithWxApp(start(), 0, "wx-open-4");
        WXApiHolder wx = start();
        assertEquals("wx-open-4", wx.getLocalLoginRet().open_id);
        wx.loginWithLocalRecord(true);
        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.flag);
        assertEquals(2, ret.getLoginType());
        assertEquals("wx-open-4", ret.open_id);
        assertEquals(first.getRefreshToken(), ret.getRefreshToken());
        assertNotEquals(first.getAccessToken(), ret.getAccessToken());
    }

    @Test
    public void wakeupsAreToldApartByWhatWxSent() {
        WXApiHolder wx = start();
        WakeupRet message = wx.handleIntent(toGame(WxApp.showMessage("wx-open-5", "MSG_INVITE", "room=7")));
        assertEquals(0, message.flag);
        assertEquals(2, message.platform);
        assertEquals("wx-open-5", message.open_id);
        assertEquals("MSG_INVITE", message.media_tag_name);
        assertEquals("room=7", message.message_ext);
        assertEquals("zh_CN", message.lang);
        assertEquals("", message.ext_info);
        WxApp.install();
        wx.login();
        GameHost.await("request to WX", () -> WxApp.takeRequest() != null);
        Intent denied = new Intent().putExtra("wx_callback", "onResp").putExtra("wx_transaction", "YSDKAuthLogin")
                .putExtra("wx_errCode", -4).putExtra("wx_openId", "wx-open-5").putExtra("room", "7");
        assertEquals(103002, wx.handleIntent(denied).flag);
        assertEquals(2003, wx.getWakeupLoginRet().flag);
        assertNull(wx.handleIntent(new Intent().putExtra("wx_transaction", "YSDKAuthLogin")));
        assertNull(wx.handleIntent(new Intent().putExtra("wx_callback", "onResp").putExtra("wx_transaction", "share")));
    }

    @Test
    public void queryUserInfoAnswersTheUsersProfileAndFallsBackToTheKeptOne() {
        loginWithWxApp(start(), 0, "wx-open-6");
        SdkBackend.setWxUser("wx-open-6", "Nick6", "http://img.test/head/6/0");
        WXApiHolder.getInstance().queryUserInfo(null);
        GameHost.await("relation told", () -> !hub.relations.isEmpty());
        PersonInfo person = hub.relations.get(0).persons.get(0);
        assertEquals(0, hub.relations.get(0).flag);
        assertEquals("Nick6", person.nickName);
        assertEquals("http://img.test/head/6/96", person.pictureMiddle);
        // The backend refuses a token it did not grant: the profile kept with the record answers.
        restartWithRecord(r -> r.accessToken = "atk-never-granted").queryUserInfo(null);
        GameHost.await("relation told", () -> !hub.relations.isEmpty());
        assertEquals("wx query user info succ from local cache!", hub.relations.get(0).msg);
        assertEquals("http://img.test/head/6/132", hub.relations.get(0).persons.get(0).pictureLarge);
    }

    @Test
    public void withoutTheWxAppTheLoginGoesByQrCode() {
        WXApiHolder wx = start();
        wx.login();
        Intent[] started = new Intent[1];
        GameHost.await("QR screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, started[0]).setup().get();
        android.widget.ImageView image = qr.findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_qrcode_image"));
        GameHost.await("QR code shown", () -> image.getDrawable() != null);
        SdkBackend.scanWxQrCode("wx-open-7");
        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.flag);
        assertEquals("wx-open-7", ret.open_id);
        assertTrue(qr.isFinishing());
        assertEquals("wx-open-7", wx.getLocalLoginRet().open_id);
    }

    @Test
    public void anExpiringAccessTokenIsRefreshedAndAnExpiringRefreshTokenNeedsANewLogin() {
        UserLoginRet first = loginWithWxApp(start(), 0, "wx-open-8");
        WXApiHolder wx = WXApiHolder.getInstance();
        // 100 minutes on, the 2-hour access token is in its last 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(100));
        UserLoginRet expiring = wx.getLocalLoginRet();
        assertEquals(102002, expiring.flag);
        assertEquals(first.getAccessToken(), expiring.getAccessToken());
        assertEquals(0, awaitLogin().flag);
        UserLoginRet refreshed = wx.getLocalLoginRet();
        assertEquals(0, refreshed.flag);
        assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());
        assertTrue(refreshed.getTokenByType(3).expiration > expiring.getTokenByType(3).expiration);
        // 29 days on, the 30-day refresh token is in its last day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(29));
        assertEquals(3100, wx.getLocalLoginRet().flag);
    }
}
