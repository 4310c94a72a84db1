/*
 * Sends the pay request JSON as the UTF-8 POST body to the player host. Success and error are both
 * turned into a PayInfoEncodeResponse and passed to the one callback, so the caller tells them
 * apart by the response's ret. The request string must be non-null, since getPostData calls
 * getBytes on it.
 */
package com.tencent.ysdk.shell;

import java.nio.charset.StandardCharsets;

/**
 * Asks the backend to encode a sandbox pay request (its JSON, as the body) for the app store app,
 * on behalf of the logged-in user; the answer is a PayInfoEncodeResponse.
 */
public class EncodeRequest extends BaseRequest {
    private final String payRequest;
    private final ResponseCallback<PayInfoEncodeResponse> callback;

    public EncodeRequest(String payRequest, ResponseCallback<PayInfoEncodeResponse> callback) {
        super("/pay/encode");
        this.payRequest = payRequest;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return getPlayerUrl();
    }

    @Override
    protected byte[] getPostData() {
        // The JSON text goes out as given; this class neither checks nor changes it.
        return payRequest.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseResponse(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseError(statusCode, errorMessage);
        callback.onResponse(response);
    }
}
