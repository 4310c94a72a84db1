/*
 * Drives WX login through the running game and checks what reaches the game's log and the SDK's
 * login record. Each test first starts the game, waits for its guest login, then clears the log so
 * later waits only match new notifies. With the WX app installed, a login sends a request that the
 * WX app answers, and the answer returns to the game as a new intent between a pause and a resume.
 * Without the app, the login opens a QR screen instead. The last tests swap in a recording
 * listener to watch WXApiHolder's own results: wakeup parsing, cached profiles and token expiry.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.SdkBackend;
import stub.wx.WxApp;

/** WX login as the game runs it, seen at the game's YSDKCallback; its rules at the WX holder. */
@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {
    /**
     * Set by startGame and used to pause the game and hand it intents, so every helper that
     * touches it needs startGame to have run first.
     */
    private ActivityController<AppActivity> game;

    /**
     * Blocks until the guest login logged flag=0, then clears the log so a later gameLogged wait
     * cannot match this first login's lines.
     */
    private void startGame() {
        game = GameHost.launch();
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        ShadowLog.clear();
    }

    /**
     * The expected text ends at the open id, so the later fields of the UserLoginRet are not
     * compared.
     */
    private static void awaitWxLogin(String openId) {
        GameHost.await("wx login", () -> LoginHubTest.gameLogged("OnLoginNotify>>>UserLoginRet{ret=0, flag=0, msg='ok', platform=2, open_id='" + openId + "'"));
    }

    /** The WX app's answer, or its own request, as the entry activity hands it to the game's activity. */
    private static Intent toGame(Activity entry) {
        // The entry activity must have finished itself after forwarding, so an entry left open
        // fails here.
        assertTrue(entry.isFinishing());
        // The next activity it started carries the intent for the game, or null if it started
        // none.
        return shadowOf(entry).getNextStartedActivity();
    }

    private static Intent awaitRequestToWx() {
        // A one-element array lets the lambda hand the taken request back, since a lambda can only
        // capture effectively final locals.
        Intent[] request = new Intent[1];
        GameHost.await("request to WX", () -> (request[0] = WxApp.takeRequest()) != null);
        return request[0];
    }

    /** The player logs in with WX; the user answers errCode in the WX app, which brings the game back. */
    private void loginWithWxApp(int errCode, String openId) {
        // Installing first makes the login take the WX app route; openQrScreen shows the route
        // taken without it.
        WxApp.install();
        YSDKApi.login(ePlatform.WX);
        Intent request = awaitRequestToWx();
        SendAuth.Req sent = (SendAuth.Req) request.getSerializableExtra(WXAPIFactory.EXTRA_REQ);
        // The login must ask for all three scopes, comma-joined in this order.
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message", sent.scope);
        // The game is paused while WX is in front, and the answer then arrives through newIntent
        // before resume.
        game.pause();
        game.newIntent(toGame(WxApp.answerLogin(request, errCode, openId))).resume();
    }

    /**
     * After a successful WX login, the record carries the open id and tokens with the granted
     * prefixes, and pf joins "wechat_" with the channel. The WX entry check also raises no
     * WXEntryActivity error.
     */
    @Test
    public void wxLoginReachesTheGameAndTheRecordAnswersIt() {
        startGame();
        loginWithWxApp(0, "wx-open-1");
        awaitWxLogin("wx-open-1");
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(0, record.flag);
        assertEquals("wx-open-1", record.open_id);
        assertTrue(record.getAccessToken().startsWith("atk-") && record.getRefreshToken().startsWith("rtk-"));
        assertEquals("wechat_wx-nummerge_default", YSDKApi.getPf());
        assertFalse(YSDKApi.getPfKey().isEmpty());
        assertTrue(SdkContext.getInstance().getModule("user_wx") instanceof WXUserModule);
        WxConfigChecker.checkWxEntry();
        assertTrue(ConfigChecker.getErrors().stream().noneMatch(e -> e.contains("WXEntryActivity")));
    }

    @Test
    public void aWxUserWithoutRealNameGetsItsFlagAndNoRecord() {
        startGame();
        // With real-name status 1 set for this open id, the game is told flag 3101 while the
        // record answers 3100.
        SdkBackend.setRealNameStatus("wx-open-10", 1);
        loginWithWxApp(0, "wx-open-10");
        GameHost.await("real name", () -> LoginHubTest.gameLogged("flag=3101"));
        assertEquals(3100, YSDKApi.getLoginRecord().flag);
    }

    @Test
    public void aCancelledWxLoginGivesTheCancelFlag() {
        startGame();
        // errCode -2 from the WX app reaches the game as flag 2002.
        loginWithWxApp(-2, "wx-open-2");
        GameHost.await("cancel", () -> LoginHubTest.gameLogged("flag=2002"));
    }

    @Test
    public void autoLoginLogsInAgainFromTheRecordAndLogoutClearsIt() {
        startGame();
        loginWithWxApp(0, "wx-open-3");
        awaitWxLogin("wx-open-3");
        // The first token is kept to show that the auto login fetches a new token rather than
        // replaying the stored one.
        String firstToken = YSDKApi.getLoginRecord().getAccessToken();
        // Cleared so the second awaitWxLogin cannot match the first login's notify.
        ShadowLog.clear();
        YSDKApi.autoLogin();
        awaitWxLogin("wx-open-3");
        assertNotEquals(firstToken, YSDKApi.getLoginRecord().getAccessToken());
        YSDKApi.logout();
        // After logout the record answers 3100.
        assertEquals(3100, YSDKApi.getLoginRecord().flag);
    }

    @Test
    public void aWakeupByAnotherWxUsersMessageReachesTheGameWhichStaysLoggedIn() {
        startGame();
        loginWithWxApp(0, "wx-open-4");
        awaitWxLogin("wx-open-4");
        game.pause();
        // A message from a different open id wakes the running game with flag 3303.
        game.newIntent(toGame(WxApp.showMessage("wx-open-other", "MSG_INVITE", "room=7"))).resume();
        GameHost.await("wakeup", () -> LoginHubTest.gameLogged("OnWakeupNotify>>>WakeupRet{ret=0, flag=3303, platform=2, open_id='wx-open-other'"));
        // The wakeup does not replace the logged-in user.
        assertEquals("wx-open-4", YSDKApi.getLoginRecord().open_id);
    }

    @Test
    public void aStartFromAWxMessageAfterAGuestLoginBringsItsUserAndIsTheLaunchPlatform() {
        startGame();
        // The wakeup intent is built before newProcess, so only the intent carries into the fresh
        // process.
        Intent wakeup = toGame(WxApp.showMessage("wx-open-8", "MSG_INVITE", "room=8"));
        GameHost.newProcess();
        // Built fresh from the wakeup intent as a cold start, the game gets flag 3302 rather than
        // the 3303 of a running game.
        Robolectric.buildActivity(AppActivity.class, wakeup).setup();
        GameHost.await("wakeup", () -> LoginHubTest.gameLogged("OnWakeupNotify>>>WakeupRet{ret=0, flag=3302, platform=2, open_id='wx-open-8'"));
        // The launch platform is read from the "user" module, which must be a UserModuleApi.
        assertEquals(ePlatform.WX, ((UserModuleApi) SdkContext.getInstance().getModule("user")).getLaunchPlatform());
    }

    @Test
    public void queryUserInfoAnswersTheUsersProfile() {
        startGame();
        loginWithWxApp(0, "wx-open-5");
        awaitWxLogin("wx-open-5");
        // The profile is set after the login so that the query fetches it from the backend.
        SdkBackend.setWxUser("wx-open-5", "Nick5", "http://img.test/head/5/0");
        AtomicReference<UserRelationRet> answer = new AtomicReference<>();
        // The callback form answers here; the call without a callback below instead reaches the
        // game's OnRelationNotify.
        YSDKApi.queryUserInfo(ePlatform.WX, answer::set);
        GameHost.await("user info", () -> answer.get() != null);
        PersonInfo person = answer.get().persons.firstElement();
        assertEquals("Nick5", person.nickName);
        // A head URL set ending in /0 comes back as the middle picture ending in /96.
        assertEquals("http://img.test/head/5/96", person.pictureMiddle);
        YSDKApi.queryUserInfo(ePlatform.WX);
        GameHost.await("game's relation notify", () -> LoginHubTest.gameLogged("OnRelationNotify>>>UserRelationRet{ret=0"));
    }

    /** The game started, a WX login without the WX app opens the QR screen. */
    private QRActivity openQrScreen() {
        startGame();
        YSDKApi.login(ePlatform.WX);
        Intent[] started = new Intent[1];
        // Robolectric only records the started QR activity, so the test reads that intent from the
        // application and builds the activity itself.
        GameHost.await("QR screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(QRActivity.class, started[0]).setup().get();
    }

    @Test
    public void withoutTheWxAppTheLoginGoesByQrCode() {
        QRActivity qr = openQrScreen();
        ImageView image = qr.findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_qrcode_image"));
        // The code image loads later, so scanning waits until the view has a drawable.
        GameHost.await("QR code shown", () -> image.getDrawable() != null);
        // Scanning as this open id ends the login, finishes the QR screen and records the user.
        SdkBackend.scanWxQrCode("wx-open-6");
        awaitWxLogin("wx-open-6");
        assertTrue(qr.isFinishing());
        assertEquals("wx-open-6", YSDKApi.getLoginRecord().open_id);
    }

    @Test
    public void closingTheQrScreenCancelsTheLogin() {
        QRActivity qr = openQrScreen();
        // After close, the QR screen forwards to the game like the entry activity does, so toGame
        // can check that it is finishing and read its intent.
        qr.findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_qrcode_close")).performClick();
        game.pause();
        game.newIntent(toGame(qr)).resume();
        GameHost.await("cancel", () -> LoginHubTest.gameLogged("flag=2002"));
    }

    /** Records what the WX login tells the hub, in the hub's place. */
    static class Hub implements UserListener {
        /**
         * Copy-on-write lists let the awaiting test thread read these while notifies add to them
         * from any thread.
         */
        final List<UserLoginRet> logins = new CopyOnWriteArrayList<>();
        final List<UserRelationRet> relations = new CopyOnWriteArrayList<>();

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            logins.add(ret);
        }

        /**
         * Wakeups are ignored here; the tests check them from handleIntent's return value instead.
         */
        @Override
        public void OnWakeupNotify(WakeupRet ret) {
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            relations.add(ret);
        }
    }

    /** The game started and logged in as openId with WX, the holder's results told to the test's hub. */
    private Hub loggedInWithHolder(String openId) {
        startGame();
        loginWithWxApp(0, openId);
        awaitWxLogin(openId);
        Hub hub = new Hub();
        // The listener is swapped only after the login finished, so the hub sees later results and
        // not this login.
        WXApiHolder.getInstance().setUserListener(hub);
        return hub;
    }

    @Test
    public void wakeupsAreToldApartByWhatWxSent() {
        startGame();
        WXApiHolder wx = WXApiHolder.getInstance();
        // A message intent is parsed into a WakeupRet with flag 0, the message's tag and ext, and
        // lang answered as zh_CN.
        WakeupRet message = wx.handleIntent(toGame(WxApp.showMessage("wx-open-7", "MSG_INVITE", "room=7")));
        assertEquals(0, message.flag);
        assertEquals("wx-open-7", message.open_id);
        assertEquals("MSG_INVITE", message.media_tag_name);
        assertEquals("room=7", message.message_ext);
        assertEquals("zh_CN", message.lang);
        // An onResp to the login transaction with errCode -4 returns flag 103002 and leaves 2003
        // as the holder's wakeup login flag.
        Intent denied = new Intent().putExtra("wx_callback", "onResp").putExtra("wx_transaction", "YSDKAuthLogin")
                .putExtra("wx_errCode", -4).putExtra("wx_openId", "wx-open-7");
        assertEquals(103002, wx.handleIntent(denied).flag);
        assertEquals(2003, wx.getWakeupLoginRet().flag);
        // An onReq joins its extras other than the callback and lang into ext_info, here room
        // before seat.
        assertEquals("room=7&seat=2", wx.handleIntent(new Intent().putExtra("wx_callback", "onReq")
                .putExtra("seat", 2).putExtra("room", "7").putExtra("lang", "en")).ext_info);
        // Without wx_callback, or with an onResp to a transaction other than YSDKAuthLogin,
        // handleIntent returns null.
        assertNull(wx.handleIntent(new Intent().putExtra("wx_transaction", "YSDKAuthLogin")));
        assertNull(wx.handleIntent(new Intent().putExtra("wx_callback", "onResp").putExtra("wx_transaction", "share")));
    }

    @Test
    public void aRefusedUserInfoQueryAnswersTheProfileKeptWithTheRecord() {
        Hub first = loggedInWithHolder("wx-open-8");
        SdkBackend.setWxUser("wx-open-8", "Nick8", "http://img.test/head/8/0");
        // With a null callback the answer goes to the listener, which is the hub.
        WXApiHolder.getInstance().queryUserInfo(null);
        GameHost.await("relation told", () -> !first.relations.isEmpty());
        // The backend then refuses the record's token; the next start asks with it.
        WXLoginRet stored = LoginRecordDb.readLastLoginRet();
        stored.accessToken = "atk-never-granted";
        LoginRecordDb.saveLoginRet(stored);
        // The second launch reloads the record, so the next query answers with the kept profile
        // and the cache message.
        GameHost.launch();
        Hub hub = new Hub();
        WXApiHolder.getInstance().setUserListener(hub);
        WXApiHolder.getInstance().queryUserInfo(null);
        GameHost.await("relation told", () -> !hub.relations.isEmpty());
        assertEquals("wx query user info succ from local cache!", hub.relations.get(0).msg);
        assertEquals("Nick8", hub.relations.get(0).persons.get(0).nickName);
        // The same /0 head URL comes back as the large picture ending in /132.
        assertEquals("http://img.test/head/8/132", hub.relations.get(0).persons.get(0).pictureLarge);
    }

    /** The app's clock moves on, with nothing run meanwhile. */
    private static void advanceAppClock(Duration by) {
        // Adds the duration to the current time, so later reads of the record see the moved clock.
        SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + by.toMillis());
    }

    @Test
    public void anExpiringAccessTokenIsRefreshedAndAnExpiringRefreshTokenNeedsANewLogin() {
        Hub hub = loggedInWithHolder("wx-open-9");
        WXApiHolder wx = WXApiHolder.getInstance();
        String firstToken = wx.getLocalLoginRet().getAccessToken();
        // 100 minutes on, the 2-hour access token is in its last 30 minutes: the hub still counts it.
        advanceAppClock(Duration.ofMinutes(100));
        // Reading the record inside the expiring window answers 102002 with the old token and
        // starts a refresh, which the hub's login notify shows.
        UserLoginRet expiring = wx.getLocalLoginRet();
        assertEquals(102002, expiring.flag);
        assertEquals(firstToken, expiring.getAccessToken());
        GameHost.await("refreshed", () -> !hub.logins.isEmpty());
        UserLoginRet refreshed = wx.getLocalLoginRet();
        assertEquals(0, refreshed.flag);
        assertNotEquals(firstToken, refreshed.getAccessToken());
        // The refreshed record's type 3 token expires later than the expiring record's.
        assertTrue(refreshed.getTokenByType(3).expiration > expiring.getTokenByType(3).expiration);
        // 29 days on, the 30-day refresh token is in its last day.
        advanceAppClock(Duration.ofDays(29));
        // The record answers 3100, so a new login is needed.
        assertEquals(3100, wx.getLocalLoginRet().flag);
    }
}
