/*
 * Builds a payment request into JSON, sends it off to be encoded, forwards the encoded payload as
 * a pipe event, and later turns pipe callbacks back into response objects for the caller. pay
 * fills in offer and login fields and serializes the request with encodeRequest. It then
 * dispatches an EncodeRequest whose reply goes to handleEncodeResponse, which sends the payload
 * with event code 256 or 4096 depending on the request kind. The callback passed to pay is kept in
 * a static field that handleCallback reads, so pay must run before any callback arrives, and each
 * later pay call replaces the earlier callback.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain the object.
     */
    private static PayManager instance;
    /**
     * Static, so it is shared across calls: it is set by pay and read by handleCallback when the
     * pipe reports back.
     */
    private static PayModule.PayCallback payCallback;

    private PayManager() {

    }

    /**
     * Creates the single instance on first call and returns that same object afterwards.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }


    /**
     * 解析端将请求数据转换成JSON格式
     *
     * @param request APMidasBaseRequest
     * @return String(json)
     */
    private String encodeRequest(APMidasBaseRequest request) {


        // Both branches assign it and extendInfoJson, so the shared try block after the if/else
        // can attach extendInfo and serialize the result.
        JSONObject jsonRequest = null;
        JSONObject mpInfoJson;
        JSONObject extendInfoJson;
        // Any request that is not an APMidasGameRequest takes the else branch and is cast to
        // APMidasGoodsRequest.
        if (request instanceof APMidasGameRequest) {
            APMidasGameRequest gameRequest = (APMidasGameRequest) request;
            jsonRequest = new JSONObject();
            try {
                jsonRequest.put("gameLogo", gameRequest.gameLogo);
                jsonRequest.put("offerId", gameRequest.offerId);
                jsonRequest.put("openId", gameRequest.openId);
                jsonRequest.put("openKey", gameRequest.openKey);
                jsonRequest.put("sessionId", gameRequest.sessionId);
                jsonRequest.put("sessionType", gameRequest.sessionType);
                jsonRequest.put("zoneId", gameRequest.zoneId);
                jsonRequest.put("pf", gameRequest.pf);
                jsonRequest.put("pfKey", gameRequest.pfKey);
                jsonRequest.put("saveValue", gameRequest.saveValue);
                jsonRequest.put("isCanChange", gameRequest.isCanChange);
                jsonRequest.put("resId", gameRequest.resId);
                // Both request kinds carry resData Base64-encoded with DEFAULT flags, so the encoded
                // text can contain line breaks.
                jsonRequest.put("resData", Base64.encodeToString(gameRequest.resData, Base64.DEFAULT));
                jsonRequest.put("acctType", gameRequest.acctType);
                jsonRequest.put("reserv", gameRequest.reserv);
                jsonRequest.put("remark", gameRequest.remark);
                jsonRequest.put("mallType", gameRequest.mallType);
                jsonRequest.put("h5Url", gameRequest.h5Url);

                // mpInfo is written as a nested object under "mpInfo", with its key names copied
                // exactly as the fields are spelled, such as "discoutId".
                mpInfoJson = new JSONObject();
                mpInfoJson.put("payChannel", gameRequest.mpInfo.payChannel);
                mpInfoJson.put("discountType", gameRequest.mpInfo.discountType);
                mpInfoJson.put("discountUrl", gameRequest.mpInfo.discountUrl);
                mpInfoJson.put("drmInfo", gameRequest.mpInfo.drmInfo);
                mpInfoJson.put("discoutId", gameRequest.mpInfo.discoutId);
                mpInfoJson.put("extras", gameRequest.mpInfo.extras);
                jsonRequest.put("mpInfo", mpInfoJson);

                // Built here but attached to jsonRequest only after the branch ends, in the final
                // try block.
                extendInfoJson = new JSONObject();
                extendInfoJson.put("unit", gameRequest.extendInfo.unit);
                extendInfoJson.put("isShowNum", gameRequest.extendInfo.isShowNum);
                extendInfoJson.put("isShowListOtherNum", gameRequest.extendInfo.isShowListOtherNum);


            } catch (JSONException e) {
                // An empty string is returned on any JSON failure, and pay still dispatches that
                // empty payload for encoding.
                Logger.error("sandbox_pay", e);
                return "";
            }
        } else {
            APMidasGoodsRequest gameRequest = (APMidasGoodsRequest) request;
            jsonRequest = new JSONObject();
            try {
                // The goods request writes its five goods-specific keys first and then the same
                // common keys, mpInfo and extendInfo as the game branch.
                jsonRequest.put("tokenType", gameRequest.tokenType);
                jsonRequest.put("goodsTokenUrl", gameRequest.goodsTokenUrl);
                jsonRequest.put("prodcutId", gameRequest.prodcutId);
                jsonRequest.put("developerPayload", gameRequest.developerPayload);
                jsonRequest.put("mIsReceiptMode", gameRequest.mIsReceiptMode);

                jsonRequest.put("gameLogo", gameRequest.gameLogo);
                jsonRequest.put("offerId", gameRequest.offerId);
                jsonRequest.put("openId", gameRequest.openId);
                jsonRequest.put("openKey", gameRequest.openKey);
                jsonRequest.put("sessionId", gameRequest.sessionId);
                jsonRequest.put("sessionType", gameRequest.sessionType);
                jsonRequest.put("zoneId", gameRequest.zoneId);
                jsonRequest.put("pf", gameRequest.pf);
                jsonRequest.put("pfKey", gameRequest.pfKey);
                jsonRequest.put("saveValue", gameRequest.saveValue);
                jsonRequest.put("isCanChange", gameRequest.isCanChange);
                jsonRequest.put("resId", gameRequest.resId);
                jsonRequest.put("resData", Base64.encodeToString(gameRequest.resData, Base64.DEFAULT));
                jsonRequest.put("acctType", gameRequest.acctType);
                jsonRequest.put("reserv", gameRequest.reserv);
                jsonRequest.put("remark", gameRequest.remark);
                jsonRequest.put("mallType", gameRequest.mallType);
                jsonRequest.put("h5Url", gameRequest.h5Url);

                mpInfoJson = new JSONObject();
                mpInfoJson.put("payChannel", gameRequest.mpInfo.payChannel);
                mpInfoJson.put("discountType", gameRequest.mpInfo.discountType);
                mpInfoJson.put("discountUrl", gameRequest.mpInfo.discountUrl);
                mpInfoJson.put("drmInfo", gameRequest.mpInfo.drmInfo);
                mpInfoJson.put("discoutId", gameRequest.mpInfo.discoutId);
                mpInfoJson.put("extras", gameRequest.mpInfo.extras);
                jsonRequest.put("mpInfo", mpInfoJson);

                extendInfoJson = new JSONObject();
                extendInfoJson.put("unit", gameRequest.extendInfo.unit);
                extendInfoJson.put("isShowNum", gameRequest.extendInfo.isShowNum);
                extendInfoJson.put("isShowListOtherNum", gameRequest.extendInfo.isShowListOtherNum);


            } catch (JSONException e) {
                Logger.error("sandbox_pay", e);
                return "";
            }
        }

        try {
            // Single place where extendInfo joins the request for both kinds; a failure here also
            // produces "".
            jsonRequest.put("extendInfo", extendInfoJson);
            return jsonRequest.toString();
        } catch (JSONException e) {
            Logger.error("sandbox_pay", e);
            return "";
        }

    }

    /**
     * pipe通道解析结果处理,
     * 返回成功则将数据分发到midas通道,失败则仅打印日志
     *
     * @param request APMidasBaseRequest
     * @param resp    PayInfoEncodeResponse
     */
    private void handleEncodeResponse(APMidasBaseRequest request, boolean needLoginInfo, PayInfoEncodeResponse resp) {
        // Invoked from the EncodeRequest callback that pay creates, with the request and login
        // flag it captured.
        Logger.info("sandbox_pay", "PayInfoEncodeResponse == " + resp.toString());

        // A failed encode or an empty payInfo stops here with only a log entry, and the
        // PayCallback is not notified.
        if (resp.isFailed()) {
            Logger.warn("sandbox_pay", "sandbox pay decode request failed,please check your param");
            return;
        }

        if (TextUtils.isEmpty(resp.payInfo)) {
            Logger.warn("sandbox_pay", "payinfo encode response is null,dose encode request failed ?");
            return;
        }

        Logger.info("sandbox_pay", "payinfo encode success, send to yyb");

        // All values are strings: needLoginInfo becomes "true" or "false", and the app id comes
        // from SdkContext.
        Map map = new HashMap();
        map.put("pay_request", resp.payInfo);
        map.put("need_login_info", String.valueOf(needLoginInfo));
        map.put("openid", request.openId);
        map.put("appid", SdkContext.getInstance().getAppId());
        map.put("offerid", request.offerId);
        // A per-payment id is made by hashing openId, offerId and the current time in milliseconds
        // together, so repeated payments by the same user get different ids.
        map.put("payid", Md5Util.md5(request.openId + request.offerId + System.currentTimeMillis()));
        // Game requests are sent as event 256 and goods requests as event 4096; any other request
        // type sends nothing.
        if (request instanceof APMidasGameRequest) {
            PipeServiceConnector.getInstance().sendEvent(256, map);
        } else if (request instanceof APMidasGoodsRequest) {
            PipeServiceConnector.getInstance().sendEvent(4096, map);
        }


    }


    /**
     * 分发到「自己」过程中的pipe通道
     *
     * @param request  APMidasBaseRequest
     * @param callback PayCallback
     */
    public void pay(final APMidasBaseRequest request, PayModule.PayCallback callback) {

        // Stored before the offerId check, so even a payment that returns early replaces the
        // previous callback.
        payCallback = callback;

        // Without a configured offerId the payment is dropped silently; the callback is never
        // invoked.
        String offerId = PayConfig.getOfferId();
        if (TextUtils.isEmpty(offerId)) {
            Logger.warn("sandbox_pay", "guest pay failed, offerId == null");
            return;
        }

        // Stays false for every platform except QQ and is forwarded as "need_login_info".
        boolean needLoginInfo = false;
        if (UserLoginManager.getInstance().getPlatform() == ePlatform.Guest) {
            // A guest request only gets the configured offerId; every other field is left as the
            // caller set it.
            request.offerId = offerId;
        } else if (UserLoginManager.getInstance().getPlatform() == ePlatform.QQ) {
            // For QQ, pf and pfKey come from the current login result, and the session type and id
            // come from PayConfig, overwriting the caller's values.
            needLoginInfo = true;
            request.pfKey = UserLoginManager.getInstance().getLoginRet().pf_key;
            request.pf = UserLoginManager.getInstance().getLoginRet().pf;
            request.offerId = offerId;
            request.sessionType = PayConfig.getSessionType();
            request.sessionId = PayConfig.getSessionId();
        }


        // Platforms other than Guest and QQ reach this line with the request unchanged.
        String payReq = encodeRequest(request);//送至yyb解析端编码
        // A final copy is needed because the anonymous callback below captures it.
        final boolean isNeedLogin = needLoginInfo;


        // The callback runs handleEncodeResponse with the original request object, so fields
        // changed above are what it sends on.
        EncodeRequest encodeRequest = new EncodeRequest(payReq, new ResponseCallback<PayInfoEncodeResponse>() {
            @Override
            public void onResponse(PayInfoEncodeResponse resp) {
                handleEncodeResponse(request, isNeedLogin, resp);
            }
        });
        // Handing the request to RequestDispatcher is the last step of pay; the outcome arrives
        // later through the callback.
        RequestDispatcher.getInstance().dispatch(encodeRequest);

    }


    /**
     * Called with the map delivered back over the pipe; "callback_cmd" selects what happens, and
     * unknown commands are ignored.
     */
    public void handleCallback(Map map) {
        String callbackCmd = (String) map.get("callback_cmd");

        if (TextUtils.isEmpty(callbackCmd)) {
            Logger.warn("sandbox_pay", "cmd is null ,please check your params");
            return;
        }

        // Both branches call the static payCallback, so they depend on pay having stored a
        // callback earlier.
        if ("MidasPayNeedLogin".equals(callbackCmd)) {
            payCallback.MidasPayNeedLogin();
        } else if ("MidasPayCallBack".equals(callbackCmd)) {

            try {
                // The response comes as a JSON string under "APMidasResponse"; if it is not valid
                // JSON, the JSONException is logged and the callback is not called.
                String apMidasResW = (String) map.get("APMidasResponse");

                APMidasResponse response = new APMidasResponse();

                JSONObject jsonReceipt = new JSONObject(apMidasResW);
                // optInt and optString return 0 and "" for missing or mismatched keys, so a sparse
                // reply still produces a response with default values.
                response.setResultCode(jsonReceipt.optInt("resultCode"));
                response.setResultInerCode(jsonReceipt.optInt("resultInerCode"));
                response.setRealSaveNum(jsonReceipt.optInt("realSaveNum"));
                response.setPayChannel(jsonReceipt.optInt("payChannel"));
                response.setPayState(jsonReceipt.optInt("payState"));
                response.setProvideState(jsonReceipt.optInt("provideState"));
                response.setResultMsg(jsonReceipt.optString("resultMsg"));
                response.setExtendInfo(jsonReceipt.optString("extendInfo"));
                response.setPayReserve1(jsonReceipt.optString("payReserve1"));
                response.setPayReserve2(jsonReceipt.optString("payReserve2"));
                response.setPayReserve3(jsonReceipt.optString("payReserve3"));

                // Unlike the opt calls, getJSONObject throws when "mAPPurchase" is missing, which
                // skips the callback through the catch below.
                JSONObject jsonObject = jsonReceipt.getJSONObject("mAPPurchase");
                APPurchase purchase = new APPurchase();
                purchase.mSku = jsonObject.optString("mSku");
                purchase.mOriginalJson = jsonObject.optString("mOriginalJson");
                purchase.mSignature = jsonObject.optString("mSignature");

                response.setReceipt(purchase);

                // Reached only after the whole receipt parsed, so the callback always gets a
                // response with a receipt attached.
                payCallback.MidasPayCallBack(response);


            } catch (JSONException e) {
                // Parsing failures are only logged; the caller gets no failure callback.
                Logger.error("sandbox_pay", e);
            }

        }
    }
}
