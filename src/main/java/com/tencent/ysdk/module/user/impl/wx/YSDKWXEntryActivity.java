/*
 * onCreate lets the WX API parse the incoming intent, which calls back onReq or onResp on this
 * activity, and then finishes. Both handlers build the game intent with toGame and add their own
 * extras before starting it.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.shell.ShareApi;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Where the WX app answers the game (the manifest gives it the WX app id's scheme). It reads WX's
 * request or answer, puts it in the wx_* extras the WX login reads, hands an answer to the share
 * module too (which takes those of its "WXShare" transactions), brings the game's activity to the
 * front with them (the game hands that intent to the SDK as it resumes), and closes.
 */
public class YSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WX may start the game here first, before the SDK has read its settings.
        SdkContext.getInstance().init(getApplicationContext());
        WXAPIFactory.createWXAPI(this, SdkContext.getInstance().getWXAppId()).handleIntent(getIntent(), this);
        // The activity shows nothing of its own and ends as soon as the intent is handled.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // A request carries no error, so code 0 and an empty message fill those extras.
        Intent intent = toGame(this, "onReq", req.transaction, 0, "", req.openId);
        if (req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req show = (ShowMessageFromWX.Req) req;
            // Only a message request from WX carries the media tag, extension, country and
            // language; the keys messageExt, country and lang have no wx_ prefix.
            intent.putExtra("wx_mediaTagName", show.message.mediaTagName).putExtra("messageExt", show.message.messageExt)
                    .putExtra("country", show.country).putExtra("lang", show.lang);
        }
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = toGame(this, "onResp", resp.transaction, resp.errCode, resp.errStr, resp.openId);
        if (resp instanceof SendAuth.Resp) {
            // Only a login answer carries a code, which is put as wx_code.
            intent.putExtra("wx_code", ((SendAuth.Resp) resp).code);
        }
        // When no module is registered under "share", the answer goes to the game alone.
        ShareApi share = (ShareApi) SdkContext.getInstance().getModule("share");
        if (share != null) {
            // putExtra returns the same intent, so the share module sees it with wx_share_err_code
            // added, and the game receives that extra too.
            share.checkWXCallBack(intent.putExtra("wx_share_err_code", resp.errCode));
        }
        startActivity(intent);
    }

    /** The game's launch activity, on top of its task, which gets it as a new intent. */
    public static Intent toGame(Context context, String callback, String transaction, int errCode, String errStr, String openId) {
        // CLEAR_TOP removes any activities stacked above the launch activity, so the game's screen
        // comes back on top.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("wx_callback", callback).putExtra("wx_transaction", transaction).putExtra("wx_errCode", errCode)
                .putExtra("wx_errStr", errStr).putExtra("wx_openId", openId);
    }
}
