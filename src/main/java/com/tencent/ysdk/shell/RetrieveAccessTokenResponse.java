/*
 * Reads the common fields, then maskPhone and msgID from the answer's JSON.
 */
package com.tencent.ysdk.shell;

/**
 * The operator's grant of a one-click login: the masked number and the message id.
 */
public class RetrieveAccessTokenResponse extends BaseResponse {
    /**
     * Both start as empty strings and stay so until an answer is handled.
     */
    public String maskPhone = "";
    public String msgId = "";

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        maskPhone = json.optString("maskPhone");
        msgId = json.optString("msgID");
    }

    @Override
    public String toString() {
        // Leaves msgId out of the log text.
        return "RetrieveAccessTokenResponse{ret=" + ret + ", msg=" + msg + ", maskPhone=" + maskPhone + "}";
    }
}
