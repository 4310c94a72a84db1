/*
 * Stand-in for the WX app (com.tencent.mm) and WX's side of a login, for tests. It installs as a
 * package, takes the request the game's WX open SDK sent it, and answers as WX does: it starts
 * the game's activity for the WX app id's scheme with its answer as the extras (a share's answer
 * is WX's code for it: 0 sent, -2 cancelled, another error). A login it allows
 * gives the user an authorization code, which it tells the SDK backend stand-in, as WX's server
 * would answer the backend.
 */
package stub.wx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import stub.backend.SdkBackend;

/**
 * Installs WX as a bare package with a version name and no signatures or activities. The answers
 * it builds open the game's entry activity directly through Robolectric rather than by
 * startActivity. takeRequest drains Robolectric's whole queue of started activities, so any non-WX
 * start made before it is gone for later checks.
 */
public final class WxApp {
    private static int serial;

    private WxApp() {
    }

    public static void install() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WXAPIFactory.WX_PACKAGE;
        wx.versionName = "8.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The request the game sent the WX app last, of those started since the last look; null for none. */
    public static Intent takeRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (WXAPIFactory.WX_PACKAGE.equals(started.getPackage())) {
                request = started;
            }
        }
        return request;
    }

    /** The user answers the login request: errCode 0 allows it and gives the user a code, -2 cancels. */
    public static Activity answerLogin(Intent request, int errCode, String openId) {
        SendAuth.Req req = (SendAuth.Req) request.getSerializableExtra(WXAPIFactory.EXTRA_REQ);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.openId = openId;
        if (errCode == 0) {
            resp.code = "wx-code-" + (++serial);
            SdkBackend.setWxCode(resp.code, openId);
        }
        return startEntry(WXAPIFactory.EXTRA_RESP, resp);
    }

    /** The user ends the share request: errCode 0 sent, -2 cancelled, or WX's error. */
    public static Activity answerShare(Intent request, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = ((SendMessageToWX.Req) request.getSerializableExtra(WXAPIFactory.EXTRA_REQ)).transaction;
        return startEntry(WXAPIFactory.EXTRA_RESP, resp);
    }

    /** The user opens in WX a message the game sent. */
    public static Activity showMessage(String openId, String mediaTagName, String messageExt) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.openId = openId;
        req.message.mediaTagName = mediaTagName;
        req.message.messageExt = messageExt;
        req.lang = "zh_CN";
        req.country = "CN";
        return startEntry(WXAPIFactory.EXTRA_REQ, req);
    }

    @SuppressWarnings("unchecked")
    private static Activity startEntry(String key, Serializable extra) {
        Application app = RuntimeEnvironment.getApplication();
        String appId = SdkContext.getInstance().getWXAppId();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appId + "://wx")).setPackage(app.getPackageName())
                .putExtra(WXAPIFactory.EXTRA_APP_ID, appId).putExtra(key, extra);
        String entry = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(entry), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
