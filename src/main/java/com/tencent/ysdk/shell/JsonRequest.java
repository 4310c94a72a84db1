/*
 * Posts a caller's JSONObject to a backend route as a UTF-8 body, with the query's common params
 * built from the body's own platform and openid fields. A parsed answer and a failed call both end
 * as one Response given to the same callback, so the callback must check the common fields rather
 * than expect a separate error path.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A call to a backend route that takes the body posted as JSON; the answer is kept
 * whole for the caller.
 */
public class JsonRequest extends BaseRequest {
    private final JSONObject body;
    private final ResponseCallback<Response> callback;

    /** The backend's answer. */
    public static class Response extends BaseResponse {
        public JsonObjectWrapper json;

        @Override
        public void handleResponse(JsonObjectWrapper json) {
            // parseCommon runs first so the common fields are filled before the raw object is
            // kept.
            parseCommon(json);
            this.json = json;
        }
    }

    public JsonRequest(String path, JSONObject body, ResponseCallback<Response> callback) {
        super(path);
        this.body = body;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        try {
            // A body without platform or openid gives platform 0 and an empty open id;
            // substring(1) drops the first character of the common params, and any exception falls
            // back to the bare base URL.
            return getBaseUrl() + "?" + getCommonParams(ePlatform.getEnum(body.optInt("platform")), body.optString("openid")).substring(1);
        } catch (Exception e) {
            return getBaseUrl();
        }
    }

    @Override
    protected byte[] getPostData() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        Response response = new Response();
        response.parseResponse(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        Response response = new Response();
        response.parseError(statusCode, errorMessage);
        callback.onResponse(response);
    }
}
