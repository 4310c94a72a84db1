/*
 * Parses the download reply: parseCommon fills ret and msg, and only a zero ret decodes the base64
 * "qrcode" field into bytes and keeps the "url" field.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

/**
 * The backend's game download link and its QR code (PNG); both null when it gave none.
 */
public class DownloadResponse extends BaseResponse {
    public byte[] imageData;
    public String downloadUrl;

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        if (ret == 0) {
            imageData = Base64.decode(json.optString("qrcode"), Base64.DEFAULT);
            downloadUrl = json.optString("url", null);
        }
    }

    @Override
    public String toString() {
        // Logs the image length, not its bytes, so log lines stay short.
        return "DownloadResponse{ret=" + ret + ", msg=" + msg + ", downloadUrl=" + downloadUrl + ", imageData="
                + (imageData == null ? 0 : imageData.length) + " bytes}";
    }
}
