/*
 * Covers the share module from the logged-in game. The floating window's capture and share tabs
 * open a ShareView panel whose targets hand images or links to the QQ and WX apps or to a
 * community web page, and direct ShareApi calls do the same. launch starts a new process with two
 * backend icon tabs, installs both apps and registers a ShareCallBack that writes each answer as
 * one string into results. Tests therefore compare answers as text in arrival order. QQ answers
 * return through the activity result, WX answers through the WxApp stub and page answers through
 * JS bridge calls, while backend reports are counted with reported.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import stub.backend.SdkBackend;
import stub.wx.WxApp;

/** Shares from the logged-in game: the panel over its screenshot, image and link shares, and their answers. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /** The placeholder QR code's colour, which a share image carries until the backend's QR code is in. */
    private static final int PLACEHOLDER_QR = 0xFF37474F;
    /**
     * One line per callback: kind, share type, code, then extInfo on success or retMsg on error; a
     * cancel carries no message.
     */
    private final List<String> results = new ArrayList<>();

    /** The game after its login, with the capture and share tabs in its floating window; the QQ and WX apps installed. */
    private Activity launch() throws Exception {
        // Runs before the backend tabs are set and the activity is built, so the game starts up
        // with exactly these tabs.
        GameHost.newProcess();
        // Tabs in order capture then share, which tab() addresses as index 0 and 1; the share
        // tab's image is a PNG the backend serves.
        SdkBackend.setIconTabs(new JSONArray()
                .put(new JSONObject().put("id", "capture").put("title", "截屏").put("url", "https://game.example/capture"))
                .put(new JSONObject().put("id", "share").put("title", "数字合成").put("summary", "来一起玩")
                        .put("url", "https://game.example/nummerge").put("image", SdkBackend.putImage("icon.png", png(0xFF00897B)))));
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        FloatWindowTest.gameIcon(game);
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        // Installing a package under QQ's package name lets the QQ targets launch; WxApp.install
        // prepares the WX side.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        WxApp.install();
        // Registered after the game is up, so only answers from this test's shares reach results.
        share().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
                results.add("success " + ret.shareType + " " + ret.retCode + " " + ret.extInfo);
            }

            @Override
            public void onError(ShareRet ret) {
                results.add("error " + ret.shareType + " " + ret.retCode + " " + ret.retMsg);
            }

            @Override
            public void onCancel(ShareRet ret) {
                results.add("cancel " + ret.shareType + " " + ret.retCode);
            }
        });
        return game;
    }

    private static ShareApi share() {
        return (ShareApi) SdkContext.getInstance().getModule("share");
    }

    static byte[] png(int argb) throws Exception {
        // A 40 × 40 image filled with one ARGB colour and encoded as PNG; encoding the same colour
        // again gives the same bytes, which the thumbData comparisons rely on.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Taps a floating window tab: 0 capture, 1 share. */
    private static void tab(Activity game, int index) {
        // Idles the main looper a second first so earlier UI work settles before the icon is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FloatWindowTest.tap(FloatWindowTest.icon(game));
        FloatWindowTest.menu(game).getChildAt(index).performClick();
    }

    private static ShareView panel(Activity game) {
        GameHost.await("share panel", () -> FloatWindowTest.windows(game).stream().anyMatch(v -> v instanceof ShareView));
        // Returns the first ShareView among the floating windows once panel's wait has seen one.
        return (ShareView) FloatWindowTest.windows(game).stream().filter(v -> v instanceof ShareView).findFirst().get();
    }

    private static void target(Activity game, String id) {
        // Target buttons are named com_tencent_ysdk_ plus the id: qq, qzone, wx, wx_time_line or
        // bbs.
        panel(game).findViewById(ResourceUtil.getId("com_tencent_ysdk_" + id)).performClick();
    }

    /** The share the game asked the QQ app for. */
    private static ShadowActivity.IntentForResult qqAsked(Activity game) {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The one-slot array lets the lambda keep what it polled; each poll consumes a started
        // activity, so every share must be asked for exactly once.
        GameHost.await("QQ share", () -> (asked[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
        assertEquals(Tencent.ACTION_SHARE, asked[0].intent.getAction());
        return asked[0];
    }

    /** The QQ app's answer: cancelled without data, else ret 0 shared or an error. */
    private static void qqAnswers(Activity game, ShadowActivity.IntentForResult asked, Integer ret) {
        // null stands for a cancel with no data; otherwise RESULT_OK with ret and a msg of "qq
        // says " plus ret, e.g. "qq says 110".
        Intent answer = ret == null ? null : new Intent().putExtra("ret", ret).putExtra("msg", "qq says " + ret);
        shadowOf(game).receiveResult(asked.intent, ret == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    private static SendMessageToWX.Req wxAsked(Intent[] request) {
        // Polls the WX stub for the next request and keeps the raw intent in request[0], which
        // answerShare needs.
        GameHost.await("request to WX", () -> (request[0] = WxApp.takeRequest()) != null);
        return (SendMessageToWX.Req) request[0].getSerializableExtra(WXAPIFactory.EXTRA_REQ);
    }

    private static BufferedImage image(InputStream in) throws Exception {
        try (InputStream png = in) {
            return ImageIO.read(png);
        }
    }

    /** The colour in the middle of the watermark: 72 px square on the game's screen, 16 px in from the bottom-right corner. */
    private static int mark(BufferedImage image) {
        // The centre of a 72 px square 16 px from the corner lies 16 + 36 = 52 px in from the
        // right and bottom edges.
        return image.getRGB(image.getWidth() - 52, image.getHeight() - 52);
    }

    /** Whether the watermark is a QR code: dark and light spots. */
    private static boolean qrMarked(BufferedImage image) {
        boolean dark = false;
        boolean light = false;
        // Scans the 72 × 72 square from 88 to 16 px in from each edge; the test compares the
        // packed 24-bit RGB value with alpha masked off, and needs both a value below 0x404040 and
        // one above 0xC0C0C0.
        for (int x = image.getWidth() - 88; x < image.getWidth() - 16; x++) {
            for (int y = image.getHeight() - 88; y < image.getHeight() - 16; y++) {
                dark |= (image.getRGB(x, y) & 0xFFFFFF) < 0x404040;
                light |= (image.getRGB(x, y) & 0xFFFFFF) > 0xC0C0C0;
            }
        }
        return dark && light;
    }

    @Test
    public void theFloatingWindowsCaptureSharesTheWatermarkedScreenshotToEachTarget() throws Exception {
        Activity game = launch();
        tab(game, 0);
        ShareView panel = panel(game);
        assertEquals(View.VISIBLE, panel.findViewById(ResourceUtil.getId("com_tencent_ysdk_screenshot_container")).getVisibility());

        target(game, "qq");
        ShadowActivity.IntentForResult asked = qqAsked(game);
        assertEquals(Tencent.REQUEST_QQ_SHARE, asked.requestCode);
        String imageUrl = asked.intent.getStringExtra("imageUrl");
        // For a screenshot shared to QQ the image url doubles as the target url.
        assertEquals(imageUrl, asked.intent.getStringExtra("targetUrl"));
        BufferedImage shared = image(new URL(imageUrl).openStream());
        // This first share happens before the backend's QR code is in, so the watermark still has
        // the placeholder colour.
        assertEquals(PLACEHOLDER_QR, mark(shared));
        // The screenshot keeps the height of the game's content view.
        assertEquals(game.findViewById(android.R.id.content).getHeight(), shared.getHeight());
        qqAnswers(game, asked, 0);
        // A capture share reports extInfo SDKcaptureImg rather than the caller's.
        GameHost.await("QQ result", () -> results.contains("success QQFriend 0 SDKcaptureImg"));

        tab(game, 0);
        target(game, "qzone");
        asked = qqAsked(game);
        assertEquals(Tencent.REQUEST_QZONE_SHARE, asked.requestCode);
        // QZone gets its image url as the first item of a list extra rather than as a single
        // string.
        shared = image(new URL(asked.intent.getStringArrayListExtra("imageUrl").get(0)).openStream());
        // By the second share the backend's QR code has replaced the placeholder.
        assertTrue("the backend's QR code replaces the placeholder", qrMarked(shared));

        Intent[] request = new Intent[1];
        for (String target : new String[]{"wx", "wx_time_line"}) {
            tab(game, 0);
            target(game, target);
            SendMessageToWX.Req req = wxAsked(request);
            // wx goes to the session scene and wx_time_line to the timeline; both share an image
            // file that must carry the QR code.
            assertEquals("wx".equals(target) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            File file = new File(((WXImageObject) req.message.mediaObject).imagePath);
            assertTrue(qrMarked(image(new FileInputStream(file))));
        }

        tab(game, 0);
        target(game, "bbs");
        GameHost.await("community page", () -> FloatWindowTest.browser() != null);
        WebView page = FloatWindowTest.page(FloatWindowTest.browser());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://qzs.qq.com/open/mobile/community/index.html?"));
        // The community page asks for the share image over the JS bridge and receives a PNG data
        // URL in its onImage callback.
        JsBridgeTest.call(page, "jsb://getBbsShareImage/1/onImage");
        String dataUrl = JsBridgeTest.answer(page, "onImage").getString("result");
        assertTrue(dataUrl.startsWith("data:image/png;base64,"));
        // 22 is the length of the "data:image/png;base64," prefix.
        shared = image(new ByteArrayInputStream(Base64.getDecoder().decode(dataUrl.substring(22))));
        assertTrue(qrMarked(shared));
    }

    @Test
    public void eachChannelsAnswerReachesTheCallerAsSuccessCancelOrError() throws Exception {
        Activity game = launch();
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        share().shareToQQFriend(image, "标题", "描述", "x");
        // A null result is a cancel; 110 is an error whose retMsg holds the msg and the code as
        // asserted below.
        qqAnswers(game, qqAsked(game), null);
        share().shareToQZone(image, "标题", "描述", "x");
        qqAnswers(game, qqAsked(game), 110);
        GameHost.await("QQ answers", () -> results.size() == 2);
        assertEquals("cancel QQFriend " + ShareRet.ERR_QQ_ERR_USER_CANCEL, results.get(0));
        assertEquals("error QZone " + ShareRet.ERR_QQ_ERR_COMM + " QQErrMsg:qq says 110QQErrCode:110QQErrCode:", results.get(1));

        Intent[] request = new Intent[1];
        // WX codes 0, -2, -3 and 9 must become success, cancel, sent-failed and unknown error;
        // extInfo arrives trimmed, so "  lv_12 " becomes lv_12.
        for (int code : new int[]{0, -2, -3, 9}) {
            share().shareToWXTimeline(image, "标题", "描述", "  lv_12 ");
            wxAsked(request);
            WxApp.answerShare(request[0], code);
        }
        assertEquals(List.of("success WXTimeLine 0 lv_12", "cancel WXTimeLine " + ShareRet.ERR_WX_ERR_USER_CANCEL,
                "error WXTimeLine " + ShareRet.ERR_WX_ERR_SENT_FAILED + " 发送失败", "error WXTimeLine " + ShareRet.ERR_WX_ERR_UNKNOWN + " 未知错误"),
                results.subList(2, 6));

        // Each ending is the page's answer: ret 0 succeeds, closeWebView cancels, and ret 7 with
        // msg busy is an error. The six answers before make the waits expect 7, 8 and 9 results in
        // turn.
        for (String ending : new String[]{"jsb://bbsShareResult/1/?ret=0", "jsb://closeWebView/2/", "jsb://bbsShareResult/3/?ret=7&msg=busy"}) {
            share().share(image, "标题", "描述", "a-b");
            target(game, "bbs");
            GameHost.await("community page", () -> FloatWindowTest.browser() != null);
            JsBridgeTest.call(FloatWindowTest.page(FloatWindowTest.browser()), ending);
            GameHost.await(ending, () -> results.size() == 7 + (ending.contains("/3/") ? 2 : ending.contains("/2/") ? 1 : 0));
            // Closes the page by type and waits until no browser remains, so the next iteration's
            // wait sees a fresh page.
            BrowserManager.closeWebView(BbsShareHelper.PAGE_TYPE);
            GameHost.await("page closed", () -> FloatWindowTest.browser() == null);
        }
        assertEquals(List.of("success BBS 0 ", "cancel BBS " + ShareRet.ERR_BBS_USER_CANCEL,
                "error BBS " + ShareRet.ERR_BBS_ERR_COMM + " BBSErrMsg:busy QQErrCode:7"), results.subList(6, 9));
    }

    /** How many events of the code the backend got whose value holds each part. */
    private static long reported(String event, String... parts) {
        // event_value is URL-decoded before matching, so parts are written in plain form, e.g.
        // shareURL=https.
        return SdkBackend.events().stream().filter(e -> event.equals(e.optString("event_code"))
                && List.of(parts).stream().allMatch(URLDecoder.decode(e.optString("event_value"), StandardCharsets.UTF_8)::contains)).count();
    }

    @Test
    public void linkSharesGoToEachChannelWithTheirReports() throws Exception {
        Activity game = launch();
        String thumb = SdkBackend.putImage("thumb.png", png(0xFFE53935));
        // The QQ friend link share passes the thumb url as imageUrl; QZone below passes it as a
        // one-item list.
        share().shareURLToQQFriend(thumb, "https://game.example/invite", "邀请", "来玩", "inv");
        ShadowActivity.IntentForResult asked = qqAsked(game);
        assertEquals("https://game.example/invite", asked.intent.getStringExtra("targetUrl"));
        assertEquals(thumb, asked.intent.getStringExtra("imageUrl"));
        qqAnswers(game, asked, 0);
        share().shareURLToQZone(thumb, "https://game.example/invite", "邀请", "来玩", "inv");
        asked = qqAsked(game);
        assertEquals(List.of(thumb), asked.intent.getStringArrayListExtra("imageUrl"));
        qqAnswers(game, asked, null);

        Intent[] request = new Intent[1];
        share().shareURLToWXFriend(thumb, "https://game.example/invite", "邀请", "来玩", "inv");
        SendMessageToWX.Req req = wxAsked(request);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://game.example/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // WX is sent the thumbnail as bytes, downloaded from the backend and equal to the served
        // PNG.
        assertTrue(Arrays.equals(png(0xFFE53935), req.message.thumbData));
        // WX code -1 is an error with the generic message asserted below.
        WxApp.answerShare(request[0], -1);
        share().shareURLToWXTimeline(thumb, "https://game.example/invite", "邀请", "来玩", "inv");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wxAsked(request).scene);
        WxApp.answerShare(request[0], 0);
        assertEquals(List.of("success QQFriendURL 0 inv", "cancel QZoneURL " + ShareRet.ERR_QQ_ERR_USER_CANCEL,
                "error WXFriendURL " + ShareRet.ERR_WX_ERR_ERR_COMM + " 一般未知错误", "success WXTimeLineURL 0 inv"), results);

        // Each of the four link shares reports one channel click and one status; the two successes
        // carry FailCode 0 and the WX friend error carries -1.
        GameHost.await("reports", () -> reported("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", "shareURL=https") == 4
                && reported("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS") == 4);
        assertEquals(2, reported("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", "param_FailCode=0"));
        assertEquals(1, reported("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", "shareChannel=WXFriendURL", "param_FailCode=-1"));
    }

    @Test
    public void theFloatingWindowsShareTabSharesItsLinkToQQQZoneAndWX() throws Exception {
        Activity game = launch();
        tab(game, 1);
        // The share tab hides the community target and the screenshot area.
        assertEquals(View.GONE, panel(game).findViewById(ResourceUtil.getId("com_tencent_ysdk_bbs")).getVisibility());
        assertEquals(View.GONE, panel(game).findViewById(ResourceUtil.getId("com_tencent_ysdk_screenshot_container")).getVisibility());
        target(game, "qq");
        ShadowActivity.IntentForResult asked = qqAsked(game);
        // The shared link is the tab's url with the player's openid appended.
        assertTrue(asked.intent.getStringExtra("targetUrl").startsWith("https://game.example/nummerge?openid="));
        assertEquals("来一起玩", asked.intent.getStringExtra("summary"));
        qqAnswers(game, asked, 0);
        tab(game, 1);
        target(game, "qzone");
        assertEquals(Tencent.REQUEST_QZONE_SHARE, qqAsked(game).requestCode);

        Intent[] request = new Intent[1];
        tab(game, 1);
        target(game, "wx");
        SendMessageToWX.Req req = wxAsked(request);
        assertEquals("数字合成", req.message.title);
        assertTrue(Arrays.equals(png(0xFF00897B), req.message.thumbData));
        tab(game, 1);
        target(game, "wx_time_line");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wxAsked(request).scene);
        GameHost.await("channel reports", () -> reported("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", "shareURL=https") == 4);
        // Shares from the link panel do not go through the registered ShareCallBack, so results
        // stays empty.
        assertTrue("the link panel's answers are not the share module's", results.isEmpty());
    }

    @Test
    public void aRefusedUploadOrThumbnailSharesNothingAndIsReported() throws Exception {
        Activity game = launch();
        // A 100-byte upload limit refuses the screenshot upload, so the QQ share stops before QQ
        // is asked.
        SdkBackend.setMaxUploadBytes(100);
        share().shareToQQFriend(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), "标题", "描述", "x");
        // The replace yields a url for an image the backend does not serve, so the WX thumbnail
        // download fails.
        share().shareURLToWXFriend(SdkBackend.putImage("gone.png", png(0)).replace("gone", "none"), "https://game.example/invite", "邀请", "来玩", "inv");
        GameHost.await("failure reports", () -> {
            // Flushes pending reports on every poll so the backend's counts can rise.
            StatReporter.flush();
            return reported("YSDK_Icon_SHARE_API", "param_FailCode=-1", "errCode=1102", "detail_msg=requestQQ") == 1
                    && reported("YSDK_Icon_SHARE_API", "param_FailCode=-1", "detail_msg=requestWX_Download_Image") == 1;
        });
        // Neither app was asked and no callback fired, so a failed upload or download ends the
        // share quietly apart from its report.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(WxApp.takeRequest());
        assertTrue(results.isEmpty());
    }

    @Test
    public void withoutTheGamesCapturerTheCaptureOpensNoPanel() throws Exception {
        Activity game = launch();
        // Without the game's capturer the capture tab only logs a failure under YSDK_SHARE and
        // opens no panel.
        YSDKApi.setScreenCapturer(null);
        tab(game, 0);
        GameHost.await("capture failure", () -> ShadowLog.getLogsForTag("YSDK_SHARE").stream().anyMatch(l -> l.msg.startsWith("截屏功能异常")));
        assertTrue(FloatWindowTest.windows(game).stream().noneMatch(v -> v instanceof ShareView));
    }

    @Test
    public void aFailedDownloadToTheCacheIsFetchedAgainNextTime() throws Exception {
        GameHost.launch();
        // A url for a file not yet served: the first download throws IOException; once the file is
        // served the same url downloads in full, so the failure was not kept in the cache.
        String url = SdkBackend.putImage("later.png", png(0xFF00897B)).replace("later", "cached");
        ShareModuleImpl module = (ShareModuleImpl) share();
        assertThrows(IOException.class, () -> module.downloadToCache(url));
        SdkBackend.putImage("cached.png", png(0xFF00897B));
        assertTrue(Arrays.equals(png(0xFF00897B), Files.readAllBytes(module.downloadToCache(url).toPath())));
    }
}
