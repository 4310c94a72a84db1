/*
 * Stand-in for the WX open SDK's factory (com.tencent.mm.opensdk, not available here). Its API
 * asks the package manager whether the WX app (com.tencent.mm) is there; a request starts the WX
 * app with the request in the intent's extras, and the WX app answers by starting the app's entry
 * activity (the one that takes the app id's scheme) with its answer, or its own request, in the
 * extras, which handleIntent reads back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";
    /** The action the WX app takes an app's request with. */
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";
    /** The extras: the app id a request or answer is for, and the request or the answer itself. */
    public static final String EXTRA_APP_ID = "_wxapi_appid";
    public static final String EXTRA_REQ = "_wxapi_req";
    public static final String EXTRA_RESP = "_wxapi_resp";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private final String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Registers nothing with the WX app, unlike the WX SDK, whose registerApp announces
            // the app id to it; here it only checks that the id equals the one createWXAPI was
            // given, and a null id gives false.
            return appId != null && appId.equals(this.appId);
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Unlike the WX SDK, whose sendReq returns false when the request's checkArgs fails,
            // this stub refuses only a null request or a missing WX app, so a request lacking its
            // message or scene is still sent.
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            context.startActivity(new Intent(ACTION_REQUEST).setPackage(WX_PACKAGE).putExtra(EXTRA_APP_ID, appId)
                    .putExtra(EXTRA_REQ, req).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !appId.equals(intent.getStringExtra(EXTRA_APP_ID))) {
                return false;
            }
            Object req = intent.getSerializableExtra(EXTRA_REQ);
            Object resp = intent.getSerializableExtra(EXTRA_RESP);
            if (req instanceof BaseReq) {
                handler.onReq((BaseReq) req);
            } else if (resp instanceof BaseResp) {
                handler.onResp((BaseResp) resp);
            } else {
                return false;
            }
            return true;
        }
    }
}
