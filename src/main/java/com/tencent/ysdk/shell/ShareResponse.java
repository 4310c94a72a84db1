/*
 * Parses the backend's reply to an image upload on top of the common fields that parseCommon
 * fills, and keeps the failure code when the request itself fails.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to an image upload: the URL it serves the image at, or why it refused it
 * (errorCode).
 */
public class ShareResponse extends BaseResponse {
    public String imageUrl;
    public int errorCode;

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        imageUrl = json.optString("imageUrl", null);
        // With no errorCode in the reply, the common ret stands in, so a failed ret still reads as
        // an error.
        errorCode = json.optInt("errorCode", ret);
    }

    @Override
    public void parseError(int code, String message) {
        super.parseError(code, message);
        errorCode = code;
    }

    @Override
    public String toString() {
        return "ShareResponse{ret=" + ret + ", msg=" + msg + ", imageUrl=" + imageUrl + ", errorCode=" + errorCode + "}";
    }
}
