/*
 * Stand-in for the billing SDK's pay page (com.tencent.midas, not available here): a see-through
 * activity over the game that tells what is being paid for. The billing service is absent, so it
 * takes no money: closing it answers the pay cancelled. pay() answers paid, in full, with a receipt;
 * only tests call it.
 */
package com.tencent.midas.proxyactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.midas.api.APMidasPayCallBack;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;

import org.json.JSONObject;

public class APMidasPayProxyActivity extends Activity {
    private static APMidasBaseRequest request;
    private static APMidasPayCallBack callback;
    private static APMidasPayProxyActivity openPage;

    /** Opens the page for this pay; a pay still open is answered cancelled. */
    public static void open(Activity game, APMidasBaseRequest pay, APMidasPayCallBack answer) {
        answer(false);
        request = pay;
        callback = answer;
        game.startActivity(new Intent(game, APMidasPayProxyActivity.class));
    }

    /** The request's amount, 0 when it names none. */
    public static int amountOf(APMidasBaseRequest pay) {
        try {
            return Integer.parseInt(pay.saveValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String goodsOf(APMidasBaseRequest pay) {
        if (!(pay instanceof APMidasGoodsRequest)) {
            return "";
        }
        APMidasGoodsRequest goods = (APMidasGoodsRequest) pay;
        return goods.prodcutId != null && !goods.prodcutId.isEmpty() ? goods.prodcutId : goods.goodsTokenUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setBackgroundColor(Color.WHITE);
        page.setTextColor(Color.BLACK);
        if (request != null) {
            page.setText("Pay " + request.saveValue + " " + goodsOf(request) + " in zone " + request.zoneId
                    + " for offer " + request.offerId + ". No billing service here: close to cancel.");
        }
        setContentView(page);
        openPage = this;
    }

    /** Closes the page that is open, if any. */
    public static void closeOpen() {
        if (openPage != null && !openPage.isFinishing()) {
            openPage.finish();
        }
    }

    /** Pays the open request in full. Only tests call this: the billing service is absent here. */
    public void pay() {
        answer(true);
        finish();
    }

    @Override
    public void finish() {
        answer(false);
        super.finish();
    }

    private static void answer(boolean paid) {
        APMidasPayCallBack to = callback;
        if (to == null) {
            return;
        }
        callback = null;
        APMidasResponse response = new APMidasResponse();
        if (paid) {
            APPurchase receipt = new APPurchase();
            receipt.mSku = goodsOf(request);
            try {
                receipt.mOriginalJson = new JSONObject().put("offerId", request.offerId).put("openId", request.openId)
                        .put("zoneId", request.zoneId).put("sku", receipt.mSku).put("amount", amountOf(request))
                        .put("time", System.currentTimeMillis()).toString();
            } catch (Exception e) {
                receipt.mOriginalJson = "";
            }
            response.setRealSaveNum(amountOf(request));
            response.setResultMsg("paid");
            response.setReceipt(receipt);
        } else {
            response.setResultCode(2);
            response.setResultMsg("cancelled");
        }
        to.MidasPayCallBack(response);
    }
}
