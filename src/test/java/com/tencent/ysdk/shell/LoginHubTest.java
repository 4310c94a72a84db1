/*
 * Runs guest and QQ logins through the launched game and checks what reaches the game's
 * YSDKCallback, read back from the YSDK_LOGIN log tag. qqUser installs the QQ package and
 * registers the user with the stub backend. qqAnswers plays the QQ app by answering the
 * authorization activity the SDK started, and a null open id counts as a cancel. The tests cover
 * the first guest login, and the retry and relogin dialog when the backend is down. They also
 * cover keeping and clearing the QQ record, cancelled and refused logins, user info queries and
 * wakeups.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tallavia.rhlibs.R;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import dev.axmol.lib.AxmolGLSurfaceView;
import stub.backend.SdkBackend;

/** Guest and QQ logins as the game runs them, seen at the game's YSDKCallback. */
@RunWith(RobolectricTestRunner.class)
public class LoginHubTest {
    static boolean gameLogged(String text) {
        // Only YSDKCallback lines under YSDK_LOGIN count; the text may sit anywhere, e.g. "flag=0"
        // for a successful login.
        return ShadowLog.getLogsForTag("YSDK_LOGIN").stream().anyMatch(l -> l.msg.startsWith("YSDKCallback") && l.msg.contains(text));
    }

    /** Installs the QQ app and a QQ user the QQ platform knows. */
    static void qqUser(String openId, String token) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // The backend accepts this token for this open id and reports the nickname "nick-" plus
        // the open id.
        SdkBackend.addQQUser(openId, token, "nick-" + openId);
    }

    /** Acts as the QQ app: answers the game's authorization request. */
    static void qqAnswers(Activity game, String openId, String token) {
        // Takes the next activity the game started for a result and requires the QQ login action,
        // so call it after login(QQ).
        Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.ACTION_LOGIN, asked.getAction());
        // The pay token is "pay-" plus the access token, which the record check later expects.
        Intent answer = new Intent().putExtra("openid", openId).putExtra("access_token", token)
                .putExtra("pay_token", "pay-" + token).putExtra("expires_in", "7776000").putExtra("pf", "").putExtra("pfkey", "");
        // A null open id answers RESULT_CANCELED, standing for the user cancelling.
        shadowOf(game).receiveResult(asked, openId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    @Test
    public void theGuestLoginAtStartReachesTheGameWhichStartsPlaying() {
        GameHost.launch();
        GameHost.await("guest login", () -> gameLogged("flag=0"));
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(ePlatform.Guest.val(), record.platform);
        assertFalse(record.open_id.isEmpty());
        // After the first login, game touches are no longer forbidden and the anti-addiction
        // game-end call succeeds.
        assertFalse(AxmolGLSurfaceView.isForbidTouch);
        assertTrue(AccountManager.getInstance().setAntiAddictGameEnd());
    }

    @Test
    public void aFailedFirstLoginRetriesAsGuestOnceThenOffersToLogInAgain() throws Exception {
        GameHost.newProcess();
        // With the backend stopped, every login attempt fails.
        SdkBackend.stop();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        GameHost.await("two failures", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Exactly two flag=3000 failures: the first login and a single guest retry, then the
        // dialog.
        assertEquals(2, ShadowLog.getLogsForTag("YSDK_LOGIN").stream().filter(l -> l.msg.contains("flag=3000")).count());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView again = dialog.findViewById(R.id.tv_agree);
        // The dialog's agree button offers to log in again (重新登录).
        assertEquals("重新登录", again.getText().toString());
        // The backend comes back before the click, so the new login succeeds.
        SdkBackend.start();
        again.performClick();
        GameHost.await("guest login", () -> gameLogged("flag=0"));
        assertEquals(ePlatform.Guest.val(), YSDKApi.getLoginRecord().platform);
    }

    @Test
    public void qqLoginKeepsTheRecordWhichAutoLoginReusesAndLogoutClears() {
        Activity game = GameHost.launch().get();
        GameHost.await("guest login", () -> gameLogged("flag=0"));
        qqUser("QQ_OPEN_1", "atk-1");
        YSDKApi.login(ePlatform.QQ);
        qqAnswers(game, "QQ_OPEN_1", "atk-1");
        GameHost.await("qq login", () -> gameLogged("open_id='QQ_OPEN_1'"));
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(0, record.flag);
        assertEquals("atk-1", record.getAccessToken());
        assertEquals("pay-atk-1", record.getPayToken());
        // The pf comes from the QQ login, and a non-empty pf key comes with it.
        assertEquals("qq_m_qq-nummerge_default", YSDKApi.getPf());
        assertFalse(YSDKApi.getPfKey().isEmpty());

        // The log is cleared so the next wait only sees the second launch's callback.
        ShadowLog.clear();
        GameHost.launch();
        GameHost.await("auto login at the next start", () -> gameLogged("open_id='QQ_OPEN_1'"));
        // Five more simulated seconds, to show no later login replaces the QQ record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ePlatform.QQ.val(), YSDKApi.getLoginRecord().platform);

        YSDKApi.logout();
        // Logout leaves flag 3100 on the login record.
        assertEquals(3100, YSDKApi.getLoginRecord().flag);
    }

    @Test
    public void aCancelledOrRefusedQqLoginGivesItsFlag() {
        Activity game = GameHost.launch().get();
        GameHost.await("guest login", () -> gameLogged("flag=0"));
        qqUser("QQ_OPEN_2", "atk-2");
        YSDKApi.login(ePlatform.QQ);
        // A cancelled answer reaches the game as flag=1001.
        qqAnswers(game, null, null);
        GameHost.await("cancel", () -> gameLogged("flag=1001"));
        YSDKApi.login(ePlatform.QQ);
        // The backend does not hold this token for QQ_OPEN_2, so the login is refused with
        // flag=3100 and its message.
        qqAnswers(game, "QQ_OPEN_2", "stolen-token");
        GameHost.await("refused token", () -> gameLogged("flag=3100, msg='qq access token invalid'"));
    }

    @Test
    public void queryUserInfoAnswersTheUsersProfile() {
        Activity game = GameHost.launch().get();
        GameHost.await("guest login", () -> gameLogged("flag=0"));
        qqUser("QQ_OPEN_3", "atk-3");
        YSDKApi.login(ePlatform.QQ);
        qqAnswers(game, "QQ_OPEN_3", "atk-3");
        GameHost.await("qq login", () -> gameLogged("open_id='QQ_OPEN_3'"));
        AtomicReference<UserRelationRet> answer = new AtomicReference<>();
        // The listener form answers the caller; the plain form below reports to the game's
        // OnRelationNotify instead.
        YSDKApi.queryUserInfo(ePlatform.QQ, answer::set);
        GameHost.await("user info", () -> answer.get() != null);
        assertEquals("nick-QQ_OPEN_3", answer.get().persons.firstElement().nickName);
        YSDKApi.queryUserInfo(ePlatform.QQ);
        GameHost.await("game's relation notify", () -> gameLogged("OnRelationNotify>>>UserRelationRet{ret=0"));
    }

    @Test
    public void aWakeupReachesTheGameWhichLogsOutOnAnUnknownUser() {
        ActivityController<AppActivity> game = GameHost.launch();
        GameHost.await("guest login", () -> gameLogged("flag=0"));
        // A wakeup intent whose qq_openid is empty reaches the game's OnWakeupNotify with
        // flag=3301; the game then logs out, seen as ret 1.
        game.newIntent(new Intent().putExtra("qq_openid", "")).resume();
        GameHost.await("wakeup", () -> gameLogged("OnWakeupNotify>>>WakeupRet{ret=0, flag=3301"));
        GameHost.await("logout", () -> YSDKApi.getLoginRecord().ret == 1);
    }
}
