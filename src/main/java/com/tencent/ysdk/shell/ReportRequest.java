package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts kept events to the backend's report route.
 */
public class ReportRequest extends BaseRequest {
    private final JSONArray events;
    private final ResponseCallback<Response> callback;

    /** The backend's answer: ret 0 when it took the events. */
    public static class Response extends BaseResponse {
        @Override
        public void handleResponse(JsonObjectWrapper json) {
            parseCommon(json);
        }
    }

    public ReportRequest(JSONArray events, ResponseCallback<Response> callback) {
        super("/report");
        this.events = events;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl();
    }

    @Override
    protected byte[] getPostData() {
        try {
            return new JSONObject().put("events", events).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new byte[0];
        }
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
