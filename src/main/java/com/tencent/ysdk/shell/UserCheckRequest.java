package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The backend's check of a guest or QQ login; its answer is a QQUserCheckResponse.
 */
public class UserCheckRequest extends BaseRequest {
    private final ePlatform platform;
    private final String openId;
    private final String query;
    private final ResponseCallback<QQUserCheckResponse> callback;

    /** query holds the login's own parameters, each as "&key=value". */
    public UserCheckRequest(String path, ePlatform platform, String openId, String query,
                            ResponseCallback<QQUserCheckResponse> callback) {
        super(path);
        this.platform = platform;
        this.openId = openId;
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        try {
            return getBaseUrl() + "?" + query.substring(1) + getCommonParams(platform, openId);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        QQUserCheckResponse response = new QQUserCheckResponse();
        response.parseResponse(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        QQUserCheckResponse response = new QQUserCheckResponse();
        response.parseError(statusCode, errorMessage);
        callback.onResponse(response);
    }
}
