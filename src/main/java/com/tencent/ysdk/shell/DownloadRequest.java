/*
 * Request on the player host for the download QR code. A successful reply and an error both become
 * a DownloadResponse, which goes to the same callback. The caller therefore tells success from
 * failure by the response's ret, not by a separate error path.
 */
package com.tencent.ysdk.shell;

/**
 * Asks the backend for the game's download link and its QR code, which share images carry as
 * their watermark (DownloadResponse).
 */
public class DownloadRequest extends BaseRequest {
    private final ResponseCallback callback;

    public DownloadRequest(ResponseCallback callback) {
        super("/share/download_qrcode");
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return getPlayerUrl();
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        DownloadResponse response = new DownloadResponse();
        response.parseResponse(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        DownloadResponse response = new DownloadResponse();
        response.parseError(statusCode, errorMessage);
        callback.onResponse(response);
    }
}
