/*
 * Parses the common result fields and the encoded pay info; any nonzero ret counts as a failure.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to an EncodeRequest: the pay request encoded for the app store app.
 */
public class PayInfoEncodeResponse extends BaseResponse {
    public String payInfo = "";

    public boolean isFailed() {
        return ret != 0;
    }

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        // A missing field leaves an empty string, never null.
        payInfo = json.optString("pay_info", "");
    }

    @Override
    public String toString() {
        return "PayInfoEncodeResponse{ret=" + ret + ", msg='" + msg + "', payInfo length " + payInfo.length() + "}";
    }
}
