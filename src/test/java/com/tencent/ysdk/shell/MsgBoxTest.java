/*
 * Starts the game in fresh processes, with the stub backend serving messages and toasts per scene,
 * then checks what the message box shows. Login and after-pay messages show one at a time as tips
 * bubbles. Toasts show beside the floating icon or over the pay page, and pay pop windows offer
 * coupons over the pay page. The helpers find shown views among an activity's window views and
 * read a TextView only while it is visible. They also build message, toast and pop-window JSON,
 * start a recharge to get the pay page, and filter the backend's /msg/get_msg requests by scene.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.midas.proxyactivity.APMidasPayProxyActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.backend.SdkBackend;

/** The message box as the game runs it: messages after its login and after a pay, toasts and the pay pop window. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {
    /**
     * Returns the first window view of the class, or null when none shows; tests compare the
     * returned objects to tell one tip from the next.
     */
    static <T extends View> T shown(Activity page, Class<T> type) {
        for (View view : FloatWindowTest.windows(page)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The text of the view with this id, null while it is hidden. */
    static String text(View root, String id) {
        TextView view = root.findViewById(ResourceUtil.getId(id));
        // Returning null for a hidden view shows which layout a tip used, e.g. a tip without a
        // button hides its check button.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * A null buttonUrl gives empty button text and URL, so the tip has no button. show_frequency
     * is how often it may show. end_time is now plus endsInSeconds in epoch seconds on the
     * simulated clock, so -60 gives a message that ended a minute ago.
     */
    static JSONObject message(String id, String buttonUrl, int shows, long endsInSeconds) throws Exception {
        return new JSONObject().put("message_id", id).put("title", "title of " + id).put("text", "text of " + id)
                .put("push_button_text", buttonUrl == null ? "" : "去看看").put("push_button_url", buttonUrl == null ? "" : buttonUrl)
                .put("show_delay_sec", 3).put("show_frequency", shows).put("end_time", ShadowSystem.currentTimeMillis() / 1000 + endsInSeconds)
                .put("bussiness_id", "b-" + id);
    }

    /** The game started anew, the backend serving these messages and toasts in the scene. */
    static Activity gameWith(String scene, JSONArray messages, JSONArray toasts) throws Exception {
        GameHost.newProcess();
        // The answers are set after newProcess and before the activity starts, so the login's
        // message request already sees them.
        SdkBackend.setMessages(scene, messages);
        if (toasts != null) {
            SdkBackend.setToasts(scene, toasts);
        }
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Returns only once the guest login has reached the game.
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        return game;
    }

    static List<Map<String, String>> asked(String scene) {
        // The parameters of each /msg/get_msg request for this scene, in the order they were
        // asked.
        return SdkBackend.asked("/msg/get_msg").stream().filter(q -> scene.equals(q.get("scene"))).collect(Collectors.toList());
    }

    /** Recharges and opens the billing page the pay brought up over the game. */
    static APMidasPayProxyActivity payPage(Activity game) {
        // Robolectric only records a started activity, so the pay page is built and set up from
        // the recorded intent; the recharge callback does nothing.
        YSDKApi.recharge("1", "60", false, false, "res".getBytes(), "ext", ret -> { });
        Intent opened = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(APMidasPayProxyActivity.class, opened).setup().get();
    }

    /**
     * popup_type 1 unless a test replaces it (2 in the picture test). A countdown above zero sets
     * is_countdown to 1 with that many seconds.
     */
    static JSONObject popWindow(String id, int countdown) throws Exception {
        return new JSONObject().put("bussiness_id", 10).put("message_id", id).put("popup_type", 1).put("title", "充值返券")
                .put("value", "5元").put("threshold", "满50可用").put("button_text", "领取").put("received_button_text", "去使用")
                .put("popup_conf_id", 7).put("is_countdown", countdown > 0 ? 1 : 0).put("countdown_seconds", countdown);
    }

    @Test
    public void afterTheLoginEachMessageShowsInTurnAsATipsBubbleThatGoesAfterItsDelayOrOpensItsPage() throws Exception {
        // m1 has no button and may show twice; m2 has a button to the gift page and may show once.
        Activity game = gameWith("login", new JSONArray().put(message("m1", null, 2, 3600))
                .put(message("m2", "https://h5.example/gift", 1, 3600)), null);
        GameHost.await("first tip", () -> shown(game, TipsView.class) != null);
        TipsView first = shown(game, TipsView.class);
        assertEquals("title of m1", text(first, "ysdk_msg_box_tips_title"));
        assertEquals("text of m1", text(first, "ysdk_msg_box_tips_content"));
        assertNull(text(first, "ysdk_msg_box_tips_check_button"));
        // Past m1's 3-second show_delay_sec the first tip goes and m2 takes its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GameHost.await("second tip", () -> shown(game, TipsView.class) != null && shown(game, TipsView.class) != first);
        TipsView withButton = shown(game, TipsView.class);
        assertEquals("title of m2", text(withButton, "ysdk_msg_box_tips_title"));
        // With a button, the content sits in the _check text view instead.
        assertEquals("text of m2", text(withButton, "ysdk_msg_box_tips_content_check"));
        assertEquals("去看看", text(withButton, "ysdk_msg_box_tips_check_button"));

        // The button opens the gift tab's page with an openid appended, and the tip goes.
        withButton.findViewById(ResourceUtil.getId("ysdk_msg_box_tips_check_button")).performClick();
        GameHost.await("the gift tab's page", () -> FloatWindowTest.browser() != null);
        assertTrue(shadowOf(FloatWindowTest.page(FloatWindowTest.browser())).getLastLoadedUrl().startsWith("https://h5.example/gift?openid="));
        assertNull(shown(game, TipsView.class));
    }

    @Test
    public void aMessageShowsAsOftenAsItsCountSaysAndNotOnceUsedUpOrEnded() throws Exception {
        // twice may show two times; ended allows five shows but its end time has passed.
        JSONArray messages = new JSONArray().put(message("twice", null, 2, 3600)).put(message("ended", null, 5, -60));
        // Three starts: the first two show twice, and the third shows nothing and reports twice as
        // used up.
        for (int start = 1; start <= 3; start++) {
            Activity game = gameWith("login", messages, null);
            GameHost.await("the message request", () -> asked("login").size() == 1);
            // A copy for the lambda; the ended line adds up across starts, so start n waits for n
            // such lines.
            int answers = start;
            GameHost.await("the answer", () -> ShadowLog.getLogsForTag("YSDK MSGBOX").stream()
                    .filter(l -> l.msg.equals("not shown, used up or ended: ended")).count() == answers);
            TipsView tips = shown(game, TipsView.class);
            if (start < 3) {
                assertEquals("title of twice", text(tips, "ysdk_msg_box_tips_title"));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                // Four seconds on the tip is gone, and the ended message never takes its place.
                assertNull("an ended message does not show", shown(game, TipsView.class));
            } else {
                assertNull(tips);
            }
            // used_ids carries the used-up ids: empty while twice still has shows left, then
            // "twice" on the third start.
            assertEquals(start < 3 ? "" : "twice", asked("login").get(0).get("used_ids"));
        }
    }

    @Test
    public void afterAPayTheAfterPayMessagesArriveAskedOnceMoreWhenTheFirstAnswerHasNone() throws Exception {
        Activity game = gameWith("afterpay", new JSONArray(), null);
        FloatWindowTest.gameIcon(game);
        // A successful pay asks the afterpay scene with pay_errorcode 0; the first answer is
        // empty.
        payPage(game).pay();
        GameHost.await("the after-pay request", () -> asked("afterpay").size() == 1);
        assertEquals("0", asked("afterpay").get(0).get("pay_errorcode"));
        // The test relies on a second request following the empty answer; it brings the tip, so
        // there are two requests in all.
        SdkBackend.setMessages("afterpay", new JSONArray().put(message("thanks", null, 1, 3600)));
        GameHost.await("the after-pay tip", () -> shown(game, TipsView.class) != null);
        assertEquals("title of thanks", text(shown(game, TipsView.class), "ysdk_msg_box_tips_title"));
        assertEquals(2, asked("afterpay").size());

        // Finishing the pay page without paying asks the afterpayFailed scene with pay_errorcode
        // 2.
        payPage(game).finish();
        GameHost.await("the failed pay's request", () -> asked("afterpayFailed").size() == 1);
        assertEquals("2", asked("afterpayFailed").get(0).get("pay_errorcode"));
    }

    /**
     * The tests use (0, 0) for a plain toast with a button and (9, 2) for a credit toast; either
     * lasts a 5-second countdown.
     */
    static JSONObject toast(int business, int creditStatus) throws Exception {
        return new JSONObject().put("bussiness_id", business).put("credit_status", creditStatus).put("message_id", "t" + business)
                .put("toast_text", "开通会员 支付返积分").put("toast_text_highlight_text", "支付返积分").put("button_text", "去看看")
                .put("jump_url", "https://h5.example/notice").put("message_content", "会员").put("countdown_seconds", 5);
    }

    @Test
    public void aToastShowsByTheIconForItsCountdownAndItsTapOpensItsPage() throws Exception {
        Activity game = gameWith("login", new JSONArray(), new JSONArray().put(toast(0, 0)));
        FloatingIconView icon = FloatWindowTest.gameIcon(game);
        GameHost.await("the toast", () -> shown(game, FloatToastView.class) != null);
        FloatToastView toast = shown(game, FloatToastView.class);
        assertEquals("开通会员 支付返积分", toast.text.getText().toString());
        // The toast sits right of the icon: its x is the icon's x plus the icon width.
        assertEquals(FloatWindowTest.at(icon).x + icon.getIconWidth(), FloatWindowTest.at(toast).x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("gone after its countdown", shown(game, FloatToastView.class));

        gameWith("login", new JSONArray(), new JSONArray().put(toast(0, 0)));
        // The second start's activity is taken from the SDK context, since gameWith's return value
        // is ignored here.
        Activity again = SdkContext.getInstance().getActivity();
        GameHost.await("the toast", () -> shown(again, FloatToastView.class) != null);
        shown(again, FloatToastView.class).button.performClick();
        GameHost.await("the notice tab's page", () -> FloatWindowTest.browser() != null);
        assertTrue(shadowOf(FloatWindowTest.page(FloatWindowTest.browser())).getLastLoadedUrl().startsWith("https://h5.example/notice?openid="));
    }

    @Test
    public void aCreditToastsTapActivatesTheMembershipAndTheFloatWindowReloadsWithThePlayersPrivileges() throws Exception {
        Activity game = gameWith("login", new JSONArray(), new JSONArray().put(toast(9, 2)));
        FloatingIconView icon = FloatWindowTest.gameIcon(game);
        GameHost.await("the credit toast", () -> shown(game, FloatToastView.class) != null);
        // Tapping the credit toast itself calls /msg/member with op 3 and then privilege info
        // once, and the floating icon is rebuilt.
        shown(game, FloatToastView.class).performClick();
        // A different icon object shows the float window has reloaded.
        GameHost.await("the icon reloaded", () -> FloatWindowTest.icon(game) != null && FloatWindowTest.icon(game) != icon);
        assertEquals("3", SdkBackend.asked("/msg/member").get(0).get("op"));
        assertEquals(1, SdkBackend.asked("/icon/privilege/get_privilege_info").size());
        assertNull(shown(game, FloatToastView.class));
    }

    @Test
    public void overThePayPageACreditToastsTapShowsTheMembershipResult() throws Exception {
        Activity game = gameWith("paying", new JSONArray(), new JSONArray().put(toast(9, 2)));
        FloatWindowTest.gameIcon(game);
        APMidasPayProxyActivity page = payPage(game);
        GameHost.await("the credit toast over the pay page", () -> shown(page, FloatToastView.class) != null);
        // While the pay page is up, the floating icon is held hidden.
        assertNull("the icon is held hidden", FloatWindowTest.icon(game));
        FloatToastView credit = shown(page, FloatToastView.class);
        // Over the pay page the credit toast has no button; the tap goes to the toast itself.
        assertEquals(View.GONE, credit.button.getVisibility());
        credit.performClick();
        GameHost.await("the result toast", () -> shown(page, FloatToastView.class) != null);
        assertEquals("授权成功 支付享返积分", shown(page, FloatToastView.class).text.getText().toString());

        // The result toast is gone within three simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("gone after its countdown", shown(page, FloatToastView.class));
        // A member answer of 5001 makes the next tap show the failure text instead.
        SdkBackend.setMemberRet(5001);
        page.finish();
        APMidasPayProxyActivity next = payPage(game);
        GameHost.await("the credit toast", () -> shown(next, FloatToastView.class) != null);
        shown(next, FloatToastView.class).performClick();
        GameHost.await("the result toast", () -> shown(next, FloatToastView.class) != null);
        assertEquals("会员授权失败 请稍后尝试", shown(next, FloatToastView.class).text.getText().toString());
    }

    @Test
    public void thePayPopWindowOverThePayPageClaimsItsCouponThenClosesThePayPages() throws Exception {
        Activity game = gameWith("paying", new JSONArray(), new JSONArray().put(popWindow("pop1", 0)));
        APMidasPayProxyActivity page = payPage(game);
        GameHost.await("the pop window", () -> shown(page, PayMoreView.class) != null);
        PayMoreView pop = shown(page, PayMoreView.class);
        assertEquals("5元", text(pop, "com_tencent_ysdk_pay_pop_window_value"));
        View button = pop.findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_button"));
        button.performClick();
        // Claiming sends popup_conf_id 7 to /msg/recv_pay_page_coupon and turns the button into
        // its received text.
        GameHost.await("the coupon", () -> "领取宝券成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("去使用", text(pop, "com_tencent_ysdk_pay_pop_window_button"));
        assertEquals("7", SdkBackend.asked("/msg/recv_pay_page_coupon").get(0).get("popup_conf_id"));

        // Two seconds on, a second tap on the received button closes the window and finishes the
        // pay page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(page, PayMoreView.class));
        assertTrue("the pay pages close", page.isFinishing());
    }

    @Test
    public void thePayPopWindowCountsDownAndOnceReadIsNotPoppedAgain() throws Exception {
        Activity game = gameWith("paying", new JSONArray(), new JSONArray().put(popWindow("pop2", 1)));
        APMidasPayProxyActivity page = payPage(game);
        GameHost.await("the pop window", () -> shown(page, PayMoreView.class) != null);
        // With a one-second countdown the window goes by itself.
        GameHost.await("its countdown's end", () -> shown(page, PayMoreView.class) == null);

        // A window that merely counted down is not marked read, so it pops again on the next pay
        // page; closing it marks it read.
        page.finish();
        APMidasPayProxyActivity again = payPage(game);
        GameHost.await("the pop window again", () -> shown(again, PayMoreView.class) != null);
        shown(again, PayMoreView.class).findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_close")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(again, PayMoreView.class));

        // pop3 is shown and closed first, so pop2 is not simply the latest window when it is
        // served again.
        SdkBackend.setToasts("paying", new JSONArray().put(popWindow("pop3", 0)));
        again.finish();
        APMidasPayProxyActivity third = payPage(game);
        GameHost.await("another pop window", () -> shown(third, PayMoreView.class) != null);
        shown(third, PayMoreView.class).findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_close")).performClick();

        SdkBackend.setToasts("paying", new JSONArray().put(popWindow("pop2", 0)));
        third.finish();
        APMidasPayProxyActivity fourth = payPage(game);
        GameHost.await("the fourth paying answer", () -> asked("paying").size() == 4);
        // The fourth answer has arrived; three seconds on, pop2 stays hidden because it was read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("a read pop window is not popped again", shown(fourth, PayMoreView.class));
    }

    @Test
    public void aPicturePopWindowsButtonOpensItsTabsPage() throws Exception {
        // A type-2 window with a jump_url; its button opens that URL's tab page in the browser.
        Activity game = gameWith("paying", new JSONArray(), new JSONArray().put(popWindow("pic", 0).put("popup_type", 2)
                .put("jump_url", "https://h5.example/notice?tab_id=notice")));
        APMidasPayProxyActivity page = payPage(game);
        GameHost.await("the pop window", () -> shown(page, PayMoreView.class) != null);
        shown(page, PayMoreView.class).findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_button")).performClick();
        GameHost.await("the notice tab's page", () -> FloatWindowTest.browser() != null);
        assertTrue(shadowOf(FloatWindowTest.page(FloatWindowTest.browser())).getLastLoadedUrl().startsWith("https://h5.example/notice?tab_id=notice"));
    }

    @Test
    public void aPopWindowLeftUpWhenItsPayPageClosesLetsTheNextOneShow() throws Exception {
        Activity game = gameWith("paying", new JSONArray(), new JSONArray().put(popWindow("cpn-a", 0)));
        APMidasPayProxyActivity page = payPage(game);
        GameHost.await("the first pop window", () -> shown(page, PayMoreView.class) != null);
        PayMoreView first = shown(page, PayMoreView.class);
        // The first window is left up while its page finishes.
        page.finish();
        SdkBackend.setToasts("paying", new JSONArray().put(popWindow("cpn-b", 0)));
        APMidasPayProxyActivity next = payPage(game);
        // The next page must show a window other than the one left up.
        GameHost.await("the next pop window", () -> FloatWindowTest.windows(next).stream().anyMatch(v -> v instanceof PayMoreView && v != first));
    }

    @Test
    public void withTheBackendsPopWindowSwitchOffNoPopWindowShows() throws Exception {
        GameHost.newProcess();
        // The backend's ysdk_pay_pop_window switch is off for this app id, so a served pop window
        // never shows.
        SdkBackend.setAppSwitch("1000000001", "ysdk_pay_pop_window", false);
        SdkBackend.setToasts("paying", new JSONArray().put(popWindow("pop4", 0)));
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Also waits for the remote config, so the switch is known before the pay starts.
        GameHost.await("the config", () -> RemoteConfig.getInstance().isConfigReady() && LoginHubTest.gameLogged("flag=0"));
        APMidasPayProxyActivity page = payPage(game);
        GameHost.await("the paying answer", () -> asked("paying").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shown(page, PayMoreView.class));
    }

    @Test
    public void aTipWithAButtonStaysUntilClosedUnlessItsTypeLetsItGo() throws Exception {
        // stays has a button and no message_type; goes also has a button but message_type 5, which
        // lets it leave on its own.
        Activity game = gameWith("login", new JSONArray().put(message("stays", "https://game.example/a", 1, 3600))
                .put(message("goes", "https://game.example/b", 1, 3600).put("message_type", 5)), null);
        GameHost.await("a tip", () -> shown(game, TipsView.class) != null);
        TipsView stays = shown(game, TipsView.class);
        assertEquals("title of stays", text(stays, "ysdk_msg_box_tips_title"));
        // Thirty seconds on, the tip with a button is still the one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(stays, shown(game, TipsView.class));
        stays.findViewById(ResourceUtil.getId("ysdk_msg_box_tips_close_button")).performClick();
        GameHost.await("the next tip", () -> shown(game, TipsView.class) != null);
        assertEquals("title of goes", text(shown(game, TipsView.class), "ysdk_msg_box_tips_title"));
        // goes leaves after the tips delay from the remote config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(RemoteConfig.getInstance().getTipsDelaySec()));
        assertNull(shown(game, TipsView.class));
    }

    @Test
    public void aPayNoticeWhilePayIsClosedAndAPushedMessageShowAsTips() throws Exception {
        GameHost.newProcess();
        // Pay data with pay_enable "0" carries a message that shows as a tip at startup.
        SdkBackend.setPayData(message("closed", null, 1, 3600).put("pay_enable", "0"));
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHost.await("the pay notice", () -> shown(game, TipsView.class) != null);
        assertEquals("title of closed", text(shown(game, TipsView.class), "ysdk_msg_box_tips_title"));
        // The notice's 3-second delay passes so that the next shown tip can only be the pushed
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ((MsgBoxListener) SdkContext.getInstance().getModule("msgBox")).dispatchMessage(message("pushed", null, 1, 3600).toString());
        // A message pushed as a JSON string through the msgBox module shows as a tip too.
        GameHost.await("the pushed tip", () -> shown(game, TipsView.class) != null);
        assertEquals("title of pushed", text(shown(game, TipsView.class), "ysdk_msg_box_tips_title"));
    }
}
