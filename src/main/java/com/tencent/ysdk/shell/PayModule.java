/*
 * Each public entry point fills a billing request with the payer from the login record, then pay
 * attaches a callback that broadcasts an after-pay notice and reports a PayRet to the game. A
 * sandbox config routes the request through PayManager and skips the paying-scene message request.
 * Otherwise the billing SDK is launched on the current activity and, while the message box switch
 * is on, a paying-scene request follows. The game's PayListener is reached only through
 * notifyPayRet.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasPayCallBack;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.nio.charset.StandardCharsets;

/**
 * The "pay" module: builds the billing request for a recharge or a goods purchase from the login
 * record and what the game pays for, starts it through the billing SDK (through PayManager and the
 * app store's pipe in a sandbox config), and hands the answer to the game's PayListener. While the
 * pay page is open the message box asks for the paying scene's messages; after a pay it is told,
 * and asks for the after-pay messages.
 */
public class PayModule extends BaseModule {
    /** The local broadcast PayMsgReceiver listens for after a pay. */
    static final String ACTION_AFTER_PAY = "com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY";

    /** The billing SDK's answer to one pay. */
    public interface PayCallback extends APMidasPayCallBack {
    }

    public PayModule() {
        moduleName = "pay";
    }

    public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String extras,
                         PayListener listener) {
        APMidasGameRequest request = new APMidasGameRequest();
        fill(request, zoneId, isCanChange, resData, extras);
        // saveValue is the amount text exactly as the game gave it; it is neither checked nor
        // converted.
        request.saveValue = saveValue;
        pay(request, listener);
    }

    /** Buys the goods a token from the game's server names, at tokenUrl. */
    public void buyGoods(String zoneId, String tokenUrl, boolean isCanChange, byte[] resData, String extra,
                         PayListener listener) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        fill(request, zoneId, isCanChange, resData, extra);
        request.goodsTokenUrl = tokenUrl;
        pay(request, listener);
    }

    /** Buys an item at its price for the payer the game names. */
    public void buyGoods(String openId, PayItem item, String pf, byte[] pfKey, boolean acctType, String sessionId,
                         String zoneId, PayListener listener) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        // fill must come first: it sets openId, pf, pfKey and sessionId from the login record, and
        // the lines below overwrite them with the game's values. Swapping the order would bill the
        // logged-in player instead.
        fill(request, zoneId, false, new byte[0], null);
        request.openId = openId;
        request.pf = pf;
        // A null pfKey stays null; any other bytes are decoded as UTF-8.
        request.pfKey = pfKey == null ? null : new String(pfKey, StandardCharsets.UTF_8);
        request.sessionId = sessionId;
        request.acctType = acctType;
        request.prodcutId = getPayProductId(acctType, item, openId, sessionId);
        // The amount is the price times the count; for example, price 10 and num 3 give "30".
        request.saveValue = String.valueOf(item.price * item.num);
        pay(request, listener);
    }

    /** The product id of an item bought by a payer: the item, its price and count, the payer and the account kind. */
    public String getPayProductId(boolean acctType, PayItem item, String openId, String sessionId) {
        // The fields are joined by '*' in a fixed order; for example, id "g1", price 10, num 3,
        // openId "o1", sessionId "s1" and acctType true give "g1*10*3*o1*s1*1".
        return item.id + "*" + item.price + "*" + item.num + "*" + openId + "*" + sessionId + "*" + (acctType ? 1 : 0);
    }

    /** The payer from the login record; the offer from the settings. */
    private static void fill(APMidasBaseRequest request, String zoneId, boolean isCanChange, byte[] resData,
                             String extras) {
        UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        request.offerId = PayConfig.getOfferId();
        request.openId = login.open_id;
        // The pay token is preferred, and the access token is used only when the pay token is
        // empty.
        request.openKey = login.getPayToken().isEmpty() ? login.getAccessToken() : login.getPayToken();
        request.pf = login.pf;
        request.pfKey = login.pf_key;
        // sessionId names the kind of id ("openid"), not the player's id itself.
        request.sessionId = PayConfig.getSessionId();
        request.sessionType = PayConfig.getSessionType();
        request.zoneId = zoneId;
        request.isCanChange = isCanChange;
        request.resData = resData;
        request.mpInfo.extras = extras;
    }

    private void pay(APMidasBaseRequest request, final PayListener listener) {
        // Each pay gets its own callback, which closes over that pay's listener, so every answer
        // reaches the listener of the pay that started it.
        PayCallback callback = new PayCallback() {
            @Override
            public void MidasPayNeedLogin() {
                PayRet ret = new PayRet();
                // Need-login is reported as ret 1 with flag 3100, and no after-pay broadcast is
                // sent in this case.
                ret.ret = 1;
                ret.flag = 3100;
                ret.msg = "need login";
                notifyPayRet(ret, listener);
            }

            @Override
            public void MidasPayCallBack(APMidasResponse response) {
                PayRet ret = toPayRet(response);
                // The broadcast goes out before the game is told. The scene is "afterPay" for ret
                // 0 and "afterPayFailed" otherwise, and the error code is sent as text; for
                // example, resultCode 2 gives "afterPayFailed" and "2".
                Intent afterPay = new Intent(ACTION_AFTER_PAY)
                        .putExtra("pay_scene", ret.ret == 0 ? "afterPay" : "afterPayFailed")
                        .putExtra("pay_errorcode", String.valueOf(ret.ret));
                LocalBroadcastHelper.getInstance(SdkContext.getInstance().getContext()).sendBroadcast(afterPay);
                notifyPayRet(ret, listener);
            }
        };
        // Sandbox pays bypass the billing SDK launch and send no paying-scene message request.
        if (PayConfig.isSandbox()) {
            PayManager.getInstance().pay(request, callback);
        } else {
            APMidasPayAPI.launchPay(SdkContext.getInstance().getActivity(), request, callback);
            // The message box switch counts as on when it is unset.
            if (ConfigSwitch.getBoolean("YSDK_MSG_BOX_SWITCH", true)) {
                UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
                // A guest is identified to the message backend by its pay token, and every other
                // platform by its access token.
                String token = ePlatform.Guest.val() == login.platform ? login.getPayToken() : login.getAccessToken();
                // The request is dispatched right after the pay page is launched, not after the
                // pay returns.
                RequestDispatcher.getInstance().dispatch(new MsgRequest(MsgRequest.Scene.paying,
                        ePlatform.getEnum(login.platform), login.open_id, token, "", null));
            }
        }
    }

    private static PayRet toPayRet(APMidasResponse response) {
        PayRet ret = new PayRet();
        // Copies the billing answer field by field; resultInerCode becomes the flag.
        ret.ret = response.resultCode;
        ret.flag = response.resultInerCode;
        ret.msg = response.resultMsg;
        ret.realSaveNum = response.realSaveNum;
        ret.payChannel = response.payChannel;
        ret.payState = response.payState;
        ret.provideState = response.provideState;
        ret.extendInfo = response.extendInfo;
        ret.payReserve1 = response.payReserve1;
        ret.payReserve2 = response.payReserve2;
        ret.payReserve3 = response.payReserve3;
        // Without a receipt, sku, receipt and signature keep PayRet's defaults.
        if (response.receipt != null) {
            ret.sku = response.receipt.mSku;
            ret.receipt = response.receipt.mOriginalJson;
            ret.signature = response.receipt.mSignature;
        }
        return ret;
    }

    private static void notifyPayRet(PayRet ret, PayListener listener) {
        // Every answer is logged before the listener runs, and the listener must be non-null.
        Logger.info("YSDK_PAY", "OnPayNotify " + ret);
        listener.OnPayNotify(ret);
    }
}
