/*
 * Stand-in for the billing SDK's pay entry (com.tencent.midas, not available here). launchPay
 * answers at once what the billing service would refuse (need-login without the user's open id and
 * key; failed without an offer, or without an amount or goods to pay for) and otherwise opens the
 * billing page, APMidasPayProxyActivity, over the game. The billing service is absent, so the page
 * takes no money: closing it answers cancelled. Only a test's own call to the page's pay() pays.
 * closeAll closes the page that is open.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.proxyactivity.APMidasPayProxyActivity;

public class APMidasPayAPI {
    public static void launchPay(Activity activity, APMidasBaseRequest request, APMidasPayCallBack callback) {
        if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
            callback.MidasPayNeedLogin();
            return;
        }
        String refused = TextUtils.isEmpty(request.offerId) ? "no offer id" : null;
        if (request instanceof APMidasGameRequest && APMidasPayProxyActivity.amountOf(request) <= 0) {
            refused = "saveValue is not an amount: " + request.saveValue;
        } else if (request instanceof APMidasGoodsRequest && TextUtils.isEmpty(((APMidasGoodsRequest) request).prodcutId)
                && TextUtils.isEmpty(((APMidasGoodsRequest) request).goodsTokenUrl)) {
            refused = "no product id and no goods token url";
        }
        if (refused != null) {
            APMidasResponse failed = new APMidasResponse();
            failed.setResultCode(-1);
            failed.setResultMsg(refused);
            callback.MidasPayCallBack(failed);
            return;
        }
        APMidasPayProxyActivity.open(activity, request, callback);
    }

    public static void closeAll() {
        APMidasPayProxyActivity.closeOpen();
    }
}
