/*
 * Drives the immersive-icon module inside the running game. A listener records each red-point
 * change as "TAG:isRed" in states. The tests check that a red feature from the login's feature
 * list turns red, opens its page with the player's openid when acted on, and is then cleared. A
 * tag asked for before any list exists is held until a later login brings one. A read red point
 * stays read until the backend sends a new red key.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.SdkBackend;

/** The immersive icon of a game that draws its own icon: its features, their pages and red points. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconTest {
    /**
     * Entries read like "GIFT:true". A copy-on-write list lets the await checks iterate while the
     * listener appends.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();

    private ImmersiveIconInterface module() {
        ImmersiveIconInterface module = (ImmersiveIconInterface) SdkContext.getInstance().getModule("immersiveIcon");
        // Each test calls module() once, so one listener records each change.
        module.regOnStateChangeListener((tag, isRed) -> states.add(tag + ":" + isRed));
        return module;
    }

    /**
     * One red GIFT feature whose red_key ties the stored read state: repeating k1 keeps it read,
     * while k2 makes it red again.
     */
    private static JSONArray gift(String redKey) throws Exception {
        return new JSONArray().put(new JSONObject().put("tag", "GIFT").put("inner_tag", "gift")
                .put("url", "https://h5.example/gift").put("red", true).put("red_key", redKey));
    }

    /**
     * The second test relies on each new guest login fetching the feature list again from the stub
     * backend.
     */
    private static void loginAgain() {
        YSDKApi.login(ePlatform.Guest);
    }

    @Test
    public void theFeatureListArrivesAfterLoginAndARedFeatureIsClearedWhenOpened() {
        GameHost.launch();
        ImmersiveIconInterface module = module();
        assertEquals("YSDK_1", module.getVersion());
        // The red state only shows once the login has delivered the feature list.
        GameHost.await("red gift", () -> states.contains("GIFT:true"));

        module.performAction("GIFT");
        GameHost.await("gift page", () -> FloatWindowTest.browser() != null);
        String url = shadowOf(FloatWindowTest.page(FloatWindowTest.browser())).getLastLoadedUrl();
        // The page URL gets the player's openid appended; the check expects the guest open id to
        // start with G.
        assertTrue(url, url.startsWith("https://h5.example/gift?openid=G"));
        assertTrue(states.contains("GIFT:false"));
        // Opening the feature marks it read, keyed by inner tag "gift" and red key "gift-1".
        assertEquals(false, RedPointManager.isRed("gift", "gift-1"));
    }

    @Test
    public void aTagAskedBeforeTheListIsOpenedOnArrivalAndReadStateHoldsUntilANewRedKey() throws Exception {
        GameHost.newProcess();
        // A null feature list means the first login delivers none, so the GIFT action below has
        // nothing to open and is held.
        SdkBackend.setIconFeatures(null);
        Robolectric.buildActivity(AppActivity.class).setup();
        GameHost.await("guest login", () -> YSDKApi.getLoginRecord().ret == 0);
        ImmersiveIconInterface module = module();
        module.performAction("GIFT");
        // A simulated second of idling shows that nothing opens while no list has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, FloatWindowTest.browser());

        SdkBackend.setIconFeatures(gift("k1"));
        loginAgain();
        GameHost.await("held tag opened", () -> FloatWindowTest.browser() != null);
        // Exact order: the held tag turns red when the list arrives, then opening it clears it.
        assertEquals(List.of("GIFT:true", "GIFT:false"), states);

        states.clear();
        loginAgain();
        // Same key k1 again: the read state is kept, so no change is reported at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(states.isEmpty());

        // A new red key overrides the stored read state.
        SdkBackend.setIconFeatures(gift("k2"));
        loginAgain();
        GameHost.await("red again", () -> states.contains("GIFT:true"));
    }
}
