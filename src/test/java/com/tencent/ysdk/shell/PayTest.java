/*
 * Drives pays through YSDKApi after the game's guest login and checks two outputs. One is the
 * PayRet objects that each call's listener appends to answers. The other is the after-pay intents
 * that the receiver registered in loggedIn collects in afterPay. Most tests start a recharge or
 * goods buy, take the billing page from the game's next started activity, and then either finish
 * it unpaid or pay. The sandbox test instead binds a recording pipe binder and feeds store answers
 * straight into PayManager.handleCallback. Both lists are instance fields, so each test starts
 * with them empty.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavia.nummerge.GameHost;
import com.tencent.midas.proxyactivity.APMidasPayProxyActivity;
import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Pays as the game runs them after a login, seen at the game's PayListener and by the message box. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Filled in call order by the answers::add listeners, so a test reads each PayRet by the
     * position of the pay that produced it.
     */
    private final List<PayRet> answers = new ArrayList<>();
    /**
     * After-pay broadcasts in arrival order; assertAfterPay removes them from the front, so each
     * assertion checks the oldest one not yet read.
     */
    private final List<Intent> afterPay = new ArrayList<>();

    /** The game after its guest login, with the message box's after-pay receiver listening. */
    private Activity loggedIn() {
        Activity game = GameHost.launch().get();
        // Waits for the game's login callback before anything else, since the pays below need a
        // logged-in record.
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        // Registered on the helper for the game activity, so every after-pay broadcast sent
        // through it for this game lands in afterPay.
        LocalBroadcastHelper.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                afterPay.add(intent);
            }
        }, new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY"));
        return game;
    }

    /** The billing page the pay opened over the game. */
    private static APMidasPayProxyActivity billingPage(Activity game) {
        // Consumes the next started activity from the shadow's queue; calling this again without a
        // new pay gets null and fails at getComponent.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(APMidasPayProxyActivity.class.getName(), opened.getComponent().getClassName());
        // Runs the page through setup with the exact intent the pay started, so the page reads the
        // pay's own extras.
        return Robolectric.buildActivity(APMidasPayProxyActivity.class, opened).setup().get();
    }

    private static String shown(Activity page) {
        // Reads the first child of the content frame as a TextView, which assumes the billing page
        // shows its text as that single child.
        return ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private void assertAfterPay(String scene, String code) {
        // Polls until at least one broadcast has arrived, then removes it, so consecutive calls
        // pair with consecutive pays.
        GameHost.await("after-pay broadcast", () -> !afterPay.isEmpty());
        Intent told = afterPay.remove(0);
        assertEquals(scene, told.getStringExtra("pay_scene"));
        assertEquals(code, told.getStringExtra("pay_errorcode"));
    }

    @Test
    public void aRechargeIsAnsweredUnpaidUnlessTheTestPaysAndTheMessageBoxHearsOfEach() {
        Activity game = loggedIn();
        YSDKApi.recharge("1", "60", false, false, "res".getBytes(), "ext", answers::add);
        APMidasPayProxyActivity page = billingPage(game);
        // The shown text is also the failure message, so a mismatch prints what the page actually
        // displayed.
        assertTrue(shown(page), shown(page).startsWith("Pay 60  in zone 1 for offer 1000000001"));
        // Finishing the page without paying is answered as ret 2 with nothing saved, and the
        // message box hears afterPayFailed with the same code.
        page.finish();
        assertEquals(2, answers.get(0).ret);
        assertEquals(0, answers.get(0).realSaveNum);
        assertAfterPay("afterPayFailed", "2");

        // This overload takes one flag and null res data; paying credits the full 60, and the
        // receipt must carry the logged-in open id.
        YSDKApi.recharge("1", "60", true, null, "ext", answers::add);
        billingPage(game).pay();
        PayRet paid = answers.get(1);
        assertEquals(0, paid.ret);
        assertEquals(60, paid.realSaveNum);
        assertTrue(paid.receipt, paid.receipt.contains("\"openId\":\"" + YSDKApi.getLoginRecord().open_id + "\""));
        assertAfterPay("afterPay", "0");
    }

    @Test
    public void anItemIsBoughtUnderTheProductIdGetPayProductIdDerivesForItAndTheBuyer() {
        Activity game = loggedIn();
        UserLoginRet me = YSDKApi.getLoginRecord();
        PayItem item = new PayItem();
        item.id = "gem";
        item.price = 6;
        item.num = 5;
        // The expected id joins item id, price, num, open id, the session type and a trailing 1
        // with asterisks, e.g. gem*6*5*<openid>*openid*1.
        String productId = YSDKApi.getPayProductId(true, item, me.open_id, "openid");
        assertEquals("gem*6*5*" + me.open_id + "*openid*1", productId);

        YSDKApi.buyGoods(true, me.open_id, item, me.pf, me.pf_key.getBytes(), "openid", "2", answers::add);
        billingPage(game).pay();
        assertEquals(0, answers.get(0).ret);
        // The saved amount is expected as price times num: 6 × 5 = 30.
        assertEquals(30, answers.get(0).realSaveNum);
        // The answer's sku must equal the id getPayProductId returned, so buyGoods must build it
        // the same way.
        assertEquals(productId, answers.get(0).sku);
    }

    @Test
    public void goodsATokenNamesReachTheBillingPageInBothForms() {
        Activity game = loggedIn();
        // Token-URL overload: zone, token url, a flag, res data and ext; the page text must name
        // both the url and the zone.
        YSDKApi.buyGoods("3", "https://game.example/token/1", true, null, "x", answers::add);
        APMidasPayProxyActivity page = billingPage(game);
        assertTrue(shown(page), shown(page).contains("https://game.example/token/1 in zone 3"));
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "4";
        para.tokenUrl = "https://game.example/token/2";
        // The same request in the PayBuyGoodsPara form; a second billing page is taken from the
        // queue, since each buyGoods starts its own.
        YSDKApi.buyGoods(para, answers::add);
        assertTrue(shown(billingPage(game)).contains("https://game.example/token/2 in zone 4"));
    }

    @Test
    public void withoutALoginOrWithARequestTheBillingRefusesThePayIsAnsweredAtOnce() {
        Activity game = loggedIn();
        // A save value of "0" is refused at once with ret -1, before any page opens, and is still
        // broadcast as afterPayFailed.
        YSDKApi.recharge("1", "0", false, null, "", answers::add);
        assertEquals(-1, answers.get(0).ret);
        assertAfterPay("afterPayFailed", "-1");

        // After logout the pay is answered at once with ret 1 and flag 3100, no billing page is
        // started, and no after-pay broadcast follows.
        YSDKApi.logout();
        YSDKApi.recharge("1", "60", false, null, "", answers::add);
        assertEquals(1, answers.get(1).ret);
        assertEquals(3100, answers.get(1).flag);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Lets pending work run once before checking that afterPay stayed empty.
        GameHost.await("a moment", () -> true);
        assertTrue(afterPay.isEmpty());
    }

    @Test
    public void aSandboxPayGoesEncodedOverThePipeAndTheStoreAppsAnswerReachesTheGame() throws Exception {
        loggedIn();
        // Sets the sandbox switch on ConfigSwitch's static Properties object itself through
        // reflection, so the pays below read it.
        Field config = ConfigSwitch.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Properties) config.get(null)).setProperty("YSDK_PAY_SANDBOX", "true");
        List<Integer> events = new ArrayList<>();
        List<Map> sent = new ArrayList<>();
        Binder binder = new Binder();
        // A local Binder with the pipe interface attached; the SDK's bind gets this object, which
        // records each event code and its parameter map.
        binder.attachInterface(new IPipeInterface() {
            @Override
            public void sendEvent(int event, Map params) {
                events.add(event);
                sent.add(params);
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, "com.tencent.pipe.IPipeInterface");
        // Binding for this action and package returns the recording binder, so both pays below
        // travel over it.
        Intent pipe = new Intent("com.tencent.ysdk.framework.communicate.PipeService").setPackage("com.tencent.android.qqdownloader");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(pipe,
                new ComponentName("com.tencent.android.qqdownloader", "PipeService"), binder);
        String openId = YSDKApi.getLoginRecord().open_id;

        YSDKApi.recharge("1", "60", false, "res".getBytes(), "ext", answers::add);
        YSDKApi.buyGoods("3", "https://game.example/token/1", false, "res".getBytes(), "x", answers::add);
        // Both pays are sent asynchronously; the recharge must arrive as event 256 and the goods
        // buy as 4096, in that order.
        GameHost.await("the store app gets both pays", () -> events.size() == 2);
        assertEquals(List.of(256, 4096), events);
        for (Map params : sent) {
            // pay_request is Base64-encoded JSON; each must hold the res data and offer id, and
            // each map the open id, need_login_info false and a 32-hex payid.
            JSONObject pay = new JSONObject(new String(Base64.decode((String) params.get("pay_request"), Base64.DEFAULT)));
            // Trimmed so a trailing line break in the encoded field does not fail the match.
            assertEquals("cmVz", pay.getString("resData").trim());
            assertEquals("1000000001", pay.getString("offerId"));
            assertEquals(openId, params.get("openid"));
            assertEquals("false", params.get("need_login_info"));
            assertTrue(((String) params.get("payid")).matches("[0-9a-f]{32}"));
        }
        // Only the recharge carries saveValue, so it is checked on the first map alone.
        assertEquals("60", new JSONObject(new String(Base64.decode((String) sent.get(0).get("pay_request"), Base64.DEFAULT))).get("saveValue"));

        Map<String, String> answer = new HashMap<>();
        answer.put("callback_cmd", "MidasPayCallBack");
        answer.put("APMidasResponse", "{\"resultCode\":0,\"realSaveNum\":60}");
        // A MidasPayCallBack whose response has no mAPPurchase block reaches no listener.
        PayManager.getInstance().handleCallback(answer);
        assertTrue("no answer without a receipt", answers.isEmpty());
        // With a purchase block the answer reaches the listener, its sku taken from mSku.
        answer.put("APMidasResponse", "{\"resultCode\":0,\"realSaveNum\":60,\"mAPPurchase\":{\"mSku\":\"gem\"}}");
        PayManager.getInstance().handleCallback(answer);
        assertEquals(60, answers.get(0).realSaveNum);
        assertEquals("gem", answers.get(0).sku);
        // The same map with the MidasPayNeedLogin command is answered with flag 3100.
        answer.put("callback_cmd", "MidasPayNeedLogin");
        PayManager.getInstance().handleCallback(answer);
        assertEquals(3100, answers.get(1).flag);
    }
}
