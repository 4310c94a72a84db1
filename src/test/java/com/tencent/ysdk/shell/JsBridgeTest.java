package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pages in the SDK browser calling the native side through jsb:// links. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /** Opens a page in the SDK browser over the logged-in game; answers its WebView. */
    static WebView openPage(Activity game, int type) {
        // The floating icon is brought up first, so the page opens over a game whose login has
        // finished.
        FloatWindowTest.gameIcon(game);
        UrlLauncher.open(game, "https://h5.example/page", type);
        GameHost.await("page", () -> FloatWindowTest.browser() != null);
        return FloatWindowTest.page(FloatWindowTest.browser());
    }

    /** The page follows a jsb:// link; the bridge takes it. */
    static void call(WebView page, String url) {
        // True means the bridge consumed the link; an ordinary https link returns false and loads
        // as usual.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    /** What the bridge answered through the page's callback. */
    static JSONObject answer(WebView page, String callback) throws Exception {
        // String.valueOf covers the null before any script has run; the wait ends once the latest
        // script calls this callback.
        GameHost.await(callback, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(callback + "("));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // Cuts "callback(" and the final ")" to parse the argument, e.g. onVersion({"code":0,...})
        // gives {"code":0,...}.
        return new JSONObject(script.substring(callback.length() + 1, script.length() - 1));
    }

    @Test
    public void aPageGetsItsAnswersAndEffectsAndAnUnknownMethodItsErrorCode() throws Exception {
        Activity game = GameHost.launch().get();
        WebView page = openPage(game, 8);
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://h5.example/next"));

        // The seqid 1 from the link comes back in the answer so the page can match replies to
        // calls.
        call(page, "jsb://getYSDKVersion/1/onVersion");
        JSONObject version = answer(page, "onVersion");
        assertEquals(0, version.getInt("code"));
        assertEquals(1, version.getInt("seqid"));
        assertEquals(YSDKApi.getVersion(), version.getString("result"));

        // The text argument is URL-encoded UTF-8 and reaches the toast decoded as 你好.
        call(page, "jsb://toast/2/onToast?text=%E4%BD%A0%E5%A5%BD");
        GameHost.await("toast", () -> "你好".equals(ShadowToast.getTextOfLatestToast()));

        call(page, "jsb://setClipboard/3/onClip?content=CODE-42");
        assertEquals(0, answer(page, "onClip").getInt("code"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An unknown method still answers through its callback, with code -3.
        call(page, "jsb://noSuchMethod/4/onMissing");
        assertEquals(-3, answer(page, "onMissing").getInt("code"));

        // Kept in a variable so the wait can watch this same dialog after it closes.
        Dialog browser = FloatWindowTest.browser();
        // closeWebView has an empty callback segment; the effect shows as the dialog hiding and
        // the WebView destroyed.
        call(page, "jsb://closeWebView/5/");
        GameHost.await("closed", () -> !browser.isShowing());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void userLogoutFromAPageLogsTheGameOutAndVisitorLoginBringsItBack() throws Exception {
        Activity game = GameHost.launch().get();
        WebView page = openPage(game, 8);
        call(page, "jsb://userLogout/6/onLogout");
        // A page logout reaches the game's callback with flag=3105, leaves the record at ret 1 and
        // removes the floating icon.
        GameHost.await("game told", () -> LoginHubTest.gameLogged("flag=3105"));
        assertEquals(1, YSDKApi.getLoginRecord().ret);
        assertNull(FloatWindowTest.icon(game));

        call(page, "jsb://visitorLogin/7/");
        // visitorLogin answers no callback; success shows as ret 0 and a floating icon again.
        GameHost.await("visitor login", () -> YSDKApi.getLoginRecord().ret == 0 && FloatWindowTest.icon(game) != null);
    }

    @Test
    public void batchesPageControlAndTheToolbarWorkOnTheMainThread() throws Exception {
        Activity game = GameHost.launch().get();
        WebView page = openPage(game, 8);
        // callBatch takes a URL-encoded JSON array; each entry is answered through its own
        // callback with its own seqid.
        call(page, "jsb://callBatch?param=" + android.net.Uri.encode(
                "[{\"method\":\"getChannel\",\"seqid\":7,\"callback\":\"onChannel\"},"
                        + "{\"method\":\"getGameScreenDir\",\"seqid\":8,\"callback\":\"onDir\"}]"));
        // Only onDir is read, because the helper sees only the last evaluated script and it comes
        // second.
        JSONObject dir = answer(page, "onDir");
        assertEquals(8, dir.getInt("seqid"));
        assertEquals("1", dir.getString("result"));

        // The shadow is told the WebView can go back, so that type=1 has a page to go back to.
        shadowOf(page).setCanGoBack(true);
        call(page, "jsb://pageControl/9/onBack?type=1");
        answer(page, "onBack");
        // type=1 led to exactly one goBack.
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // A fake installed store package with version code 8010: getYybVersion answers that code
        // as a string and isMyAPPInstalled answers "1".
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        store.versionName = "8.1";
        store.setLongVersionCode(8010);
        shadowOf(game.getPackageManager()).installPackage(store);
        call(page, "jsb://getYybVersion/13/onYyb");
        assertEquals("8010", answer(page, "onYyb").getString("result"));
        call(page, "jsb://isMyAPPInstalled/14/onStore");
        assertEquals("1", answer(page, "onStore").getString("result"));

        call(page, "jsb://hideH5CloseBtn/10/");
        View close = FloatWindowTest.browser().findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_close"));
        // This waits rather than asserting at once, because toolbar changes run on the main thread
        // and only appear once the looper has run them.
        GameHost.await("close button hidden", () -> close.getVisibility() == View.GONE);
    }

    @Test
    public void aTabPageDrivesTheFloatingWindowAndHearsPauseAndResume() throws Exception {
        ActivityController<AppActivity> controller = GameHost.launch();
        Activity game = controller.get();
        FloatWindowTest.gameIcon(game);
        // Tab 1 opens the notice page in the browser dialog.
        FloatWindowManager.getInstance().selectTab(1);
        GameHost.await("notice page", () -> FloatWindowTest.browser() != null);
        Dialog browser = FloatWindowTest.browser();
        WebView page = FloatWindowTest.page(browser);

        // flag=1 shows the browser's error view.
        call(page, "jsb://showErrorPage/11/?flag=1");
        View error = browser.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_error"));
        GameHost.await("error page", () -> error.getVisibility() == View.VISIBLE);

        // jumpFloatWindowTab reloads this same WebView with the gift page, and an openid is
        // appended to the given URL.
        call(page, "jsb://jumpFloatWindowTab/12/?url=" + android.net.Uri.encode("https://h5.example/gift?from=page"));
        GameHost.await("gift tab", () -> shadowOf(page).getLastLoadedUrl().startsWith("https://h5.example/gift?openid="));

        // The looper is idled so the posted pause handling runs before the checks; the WebView is
        // paused and the page hears onPause.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).wasOnPauseCalled());
        assertEquals("onPause", answer(page, "activityStateCallback").getString("result"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject resumed = answer(page, "activityStateCallback");
        assertEquals("onResume", resumed.getString("result"));
        // The resume answer also carries state "1".
        assertEquals("1", resumed.getString("state"));
    }
}
