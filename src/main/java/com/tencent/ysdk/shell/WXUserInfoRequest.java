package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The backend's WX profile of the user whose access token it is; the profile is kept with the
 * user's record as well.
 */
public class WXUserInfoRequest extends BaseRequest {
    private final String openId;
    private final String accessToken;
    private final ResponseCallback callback;

    public WXUserInfoRequest(String openId, String accessToken, ResponseCallback callback) {
        super("/relation/wx_user_info");
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        try {
            return getBaseUrl() + "?atk=" + UrlEncoder.encode(accessToken) + getCommonParams(ePlatform.WX, openId);
        } catch (Exception e) {
            Logger2.error("YSDK_USER_WX", "user info url: " + e);
            return "";
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        WXUserInfoResult result = new WXUserInfoResult();
        result.parseResponse(statusCode, json);
        if (result.personInfo != null) {
            LoginRecordDb.savePersonInfo(result.personInfo);
        }
        callback.onResponse(result);
    }

    @Override
    protected void onError(int statusCode, String message) {
        WXUserInfoResult result = new WXUserInfoResult();
        result.parseError(statusCode, message);
        callback.onResponse(result);
    }
}
