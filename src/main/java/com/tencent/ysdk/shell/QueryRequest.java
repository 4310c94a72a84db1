/*
 * Builds a GET URL from the base URL, the request's query and the common parameters, and sends
 * both outcomes to one callback. onResponse and onError each fill the response object given at
 * construction and pass that same object on. So the caller gets one T whether or not the backend
 * answered.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * A GET to the SDK's backend: the path, the request's own query and the common parameters. The
 * answer, or the error when none came, fills the response that the callback is given.
 */
public class QueryRequest<T extends BaseResponse> extends BaseRequest {
    private final String query;
    private final ePlatform platform;
    private final String openId;
    /**
     * Filled in place and handed to the callback, so each request needs its own instance.
     */
    private final T response;
    private final ResponseCallback<T> callback;

    public QueryRequest(String path, String query, ePlatform platform, String openId, T response, ResponseCallback<T> callback) {
        super(path);
        this.query = query;
        this.platform = platform;
        this.openId = openId;
        this.response = response;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        try {
            // The query sits right after "?": "phone=123" gives base + "?phone=123" + the common
            // parameters, and an empty query gives base + "?" + the common parameters.
            return getBaseUrl() + "?" + query + getCommonParams(platform, openId);
        } catch (Exception e) {
            Logger.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the common parameters fail, a warning is logged and an empty URL is returned
            // instead of an exception.
            return "";
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        response.parseResponse(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String message) {
        response.parseError(statusCode, message);
        callback.onResponse(response);
    }
}
