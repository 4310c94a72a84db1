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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.backend.SdkBackend;

/** The message box as the game runs it: messages after its login and after a pay, toasts and the pay pop window. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {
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
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static JSONObject message(String id, String buttonUrl, int shows, long endsInSeconds) throws Exception {
        return new JSONObject().put("message_id", id).put("title", "title of " + id).put("text", "text of " + id)
                .put("push_button_text", buttonUrl == null ? "" : "去看看").put("push_button_url", buttonUrl == null ? "" : buttonUrl)
                .put("show_delay_sec", 3).put("show_frequency", shows).put("end_time", System.currentTimeMillis() / 1000 + endsInSeconds)
                .put("bussiness_id", "b-" + id);
    }

    /** The game started anew, the backend serving these messages and toasts in the scene. */
    static Activity gameWith(String scene, JSONArray messages, JSONArray toasts) throws Exception {
        GameHost.newProcess();
        SdkBackend.setMessages(scene, messages);
        if (toasts != null) {
            SdkBackend.setToasts(scene, toasts);
        }
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        return game;
    }

    static List<Map<String, String>> asked(String scene) {
        return SdkBackend.asked("/msg/get_msg").stream().filter(q -> scene.equals(q.get("scene"))).collect(Collectors.toList());
    }

    /** Recharges and opens the billing page the pay brought up over the game. */
    static APMidasPayProxyActivity payPage(Activity game) {
        YSDKApi.recharge("1", "60", false, false, "res".getBytes(), "ext", ret -> { });
        Intent opened = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(APMidasPayProxyActivity.class, opened).setup().get();
    }

    static JSONObject popWindow(String id, int countdown) throws Exception {
        return new JSONObject().put("bussiness_id", 10).put("message_id", id).put("popup_type", 1).put("title", "充值返券")
                .put("value", "5元").put("threshold", "满50可用").put("button_text", "领取").put("received_button_text", "去使用")
                .put("popup_conf_id", 7).put("is_countdown", countdown > 0 ? 1 : 0).put("countdown_seconds", countdown);
    }

    @Test
    public void afterTheLoginEachMessageShowsInTurnAsATipsBubbleThatGoesAfterItsDelayOrOpensItsPage() throws Exception {
        Activity game = gameWith("login", new JSONArray().put(message("m1", null, 2, 3600))
                .put(message("m2", "https://h5.example/gift", 1, 3600)), null);
        GameHost.await("first tip", () -> shown(game, TipsView.class) != null);
        TipsView first = shown(game, TipsView.class);
        assertEquals("title of m1", text(first, "ysdk_msg_box_tips_title"));
        assertEquals("text of m1", text(first, "ysdk_msg_box_tips_content"));
        assertNull(text(first, "ysdk_msg_box_tips_check_button"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GameHost.await("second tip", () -> shown(game, TipsView.class) != null && shown(game, TipsView.class) != first);
        TipsView withButton = shown(game, TipsView.class);
        assertEquals("title of m2", text(withButton, "ysdk_msg_box_tips_title"));
        assertEquals("text of m2", text(withButton, "ysdk_msg_box_tips_content_check"));
        assertEquals("去看看", text(withButton, "ysdk_msg_box_tips_check_button"));

        withButton.findViewById(ResourceUtil.getId("ysdk_msg_box_tips_check_button")).performClick();
        GameHost.await("the gift tab's page", () -> FloatWindowTest.browser() != null);
        assertTrue(shadowOf(FloatWindowTest.page(FloatWindowTest.browser())).getLastLoadedUrl().startsWith("https://h5.example/gift?openid="));
        assertNull(shown(game, TipsView.class));
    }
}
