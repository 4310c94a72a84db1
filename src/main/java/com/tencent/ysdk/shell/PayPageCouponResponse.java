/*
 * Reads only the common result fields, so the claim's outcome lies entirely in ret and msg.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to a pay-page coupon claim: ret 0 when the coupon is the player's.
 */
public class PayPageCouponResponse extends BaseResponse {
    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
    }
}
