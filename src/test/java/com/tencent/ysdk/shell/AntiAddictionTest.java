/*
 * Tests how anti-addiction instructions from the backend reach the game's screens. instruction
 * builds the JSON the backend returns. Its type decides the form, as these tests use it: 1 a text
 * panel, 3 a web popup, 2 the time-limit panel. Login instructions are set before a fresh process
 * starts, so the start's guest login receives them. The time instruction is set after login and
 * arrives with the play-time report, which the tests reach by moving the main looper's clock
 * forward. Other tests cover play time across relogin and logout, the real-name query, and the
 * debug panel's buttons.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tallavia.rhlibs.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import stub.backend.SdkBackend;

/** The anti-addiction instructions a login or the play time brings, as the game shows them. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * The traceId is "T" followed by the type, e.g. "T1" for type 1, so a test can match the
     * execution report to its instruction.
     */
    private static JSONObject instruction(int type, int modal) throws Exception {
        return new JSONObject().put("type", type).put("title", "健康游戏提示").put("msg", "今日游戏时间已达上限")
                .put("modal", modal).put("ruleFamily", "xg_work_tip").put("url", "https://parent.example/rules").put("traceId", "T" + type);
    }

    private static Dialog shownPanel() {
        // Any dialog shown last and still showing satisfies the wait; callers check its views to
        // tell which panel it is.
        GameHost.await("panel", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLoginLimitTextShowsTheGamesPanelWhoseCloseAsksToLogInAgain() throws Exception {
        GameHost.newProcess();
        // Set before the activity is built, so the start's own guest login receives this type-1,
        // non-modal text instruction.
        SdkBackend.setLoginInstruction("*", instruction(1, 0));
        Robolectric.buildActivity(AppActivity.class).setup();
        Dialog panel = shownPanel();
        assertEquals("今日游戏时间已达上限", ((TextView) panel.findViewById(R.id.tv_msg)).getText().toString());
        // Showing the instruction sends one execution report, whose trace_id echoes the traceId,
        // here "T1".
        GameHost.await("execution reported", () -> SdkBackend.executed().size() == 1);
        assertEquals("T1", SdkBackend.executed().get(0).getString("trace_id"));
        // Closing the panel must lead to a second dialog asking to log in again. That dialog is
        // told apart from the panel by identity, and its cancel button carries the exit text.
        panel.findViewById(R.id.tv_close).performClick();
        GameHost.await("logout dialog", () -> ShadowDialog.getLatestDialog() != panel && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("退出游戏", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)).getText().toString());
    }

    @Test
    public void aLoginLimitPageShowsTheWebPopup() throws Exception {
        GameHost.newProcess();
        SdkBackend.setLoginInstruction("*", instruction(3, 1));
        Robolectric.buildActivity(AppActivity.class).setup();
        // Type 3 shows as a PopupWindow, not a Dialog, so it is found through the application's
        // shadow rather than ShadowDialog.
        GameHost.await("popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView page = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("https://parent.example/rules", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void thePlayTimeReportBringsTimeLimitsAndTheDaysTime() throws Exception {
        GameHost.launch();
        GameHost.await("playing", () -> LoginHubTest.gameLogged("flag=0"));
        SdkBackend.setTimeInstruction("*", instruction(2, 1));
        // Each check moves the main looper one minute on. The loop ends once getPlayTime reaches
        // 300, five minutes counted in seconds; the report then brings the type-2 instruction.
        GameHost.await("five minutes on", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
            return AccountManager.getInstance().getPlayTime() >= 300;
        });
        Dialog panel = shownPanel();
        assertEquals("健康游戏提示", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void playTimeGoesOnOverAReloginAndEndsAtLogout() {
        GameHost.launch();
        GameHost.await("playing", () -> LoginHubTest.gameLogged("flag=0"));
        // Four minutes before the relogin and four after add up to 480 seconds. Reaching 480 after
        // logout therefore shows that time from before the relogin was kept.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(4));
        ShadowLog.clear();
        YSDKApi.login(ePlatform.Guest);
        GameHost.await("playing again", () -> LoginHubTest.gameLogged("flag=0"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(4));
        YSDKApi.logout();
        GameHost.await("eight minutes counted", () -> AccountManager.getInstance().getPlayTime() >= 480);
        int counted = AccountManager.getInstance().getPlayTime();
        // Six more minutes after logout leave the count unchanged, so counting stopped at logout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(6));
        assertEquals(counted, AccountManager.getInstance().getPlayTime());
    }

    @Test
    public void queryCertificationAnswersTheUsersRealNameStatus() {
        GameHost.launch();
        GameHost.await("login", () -> LoginHubTest.gameLogged("flag=0"));
        // The status is keyed by the logged-in open_id, so the query below must ask for this user.
        SdkBackend.setRealNameStatus(YSDKApi.getLoginRecord().open_id, 1);
        AtomicReference<CertificationRect> answer = new AtomicReference<>();
        // The callback may run on another thread; the AtomicReference makes its answer visible to
        // the waiting test.
        YSDKApi.queryCertification(answer::set);
        GameHost.await("answer", () -> answer.get() != null);
        assertEquals(1, answer.get().code);
    }

    @Test
    public void theDebugPanelsButtonsSendInstructionsTheGameShows() {
        Activity game = GameHost.launch().get();
        GameHost.await("login", () -> LoginHubTest.gameLogged("flag=0"));
        YSDKApi.showDebugIcon(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The debug icon is the last child added to the activity's content view.
        View icon = content.getChildAt(content.getChildCount() - 1);
        assertEquals("调试", ((TextView) icon).getText().toString());
        icon.performClick();
        // The debug panel is added as its own window, so it is the last view in the window
        // manager's shadow list.
        java.util.List<View> windows = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(game.getWindowManager())).getViews();
        View panel = windows.get(windows.size() - 1);
        // This button sends a time instruction. The panel it brings up has a title beginning with
        // "时长".
        panel.findViewById(ResourceUtil.getId("com_tencent_ysdk_debug_timeantiaddictuon_tips_button")).performClick();
        assertTrue(((TextView) shownPanel().findViewById(R.id.tv_title)).getText().toString().startsWith("时长"));
    }
}
