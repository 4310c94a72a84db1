/*
 * Fills ticket, extra and errorCode from an answer, or errorCode from an error.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The free login's answer: the ticket and extra facts, or the error code of a refusal.
 */
public class LoginResponse extends BaseResponse {
    public String ticket = "";
    public JSONObject extra;
    public int errorCode;

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        ticket = json.optString("ticket");
        extra = json.optJSONObject("extra");
        // When errorCode is absent it falls back to ret, so parseCommon must run first.
        errorCode = json.optInt("errorCode", ret);
    }

    @Override
    public void parseError(int code, String message) {
        super.parseError(code, message);
        // On an error, errorCode is the code passed in, set after the base class has handled it.
        errorCode = code;
    }
}
