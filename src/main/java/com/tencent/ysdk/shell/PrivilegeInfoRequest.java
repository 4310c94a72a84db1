/*
 * Requests privilege info from the get_privilege_info endpoint. The URL carries an app id chosen
 * by platform, the URL-encoded access token and the common parameters. Success and error are both
 * parsed into a PrivilegeInfoResponse and sent to the same callback, so callers tell them apart by
 * what that response holds. A null callback drops the result.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

public class PrivilegeInfoRequest extends BaseRequest {

    private final String appId;
    private final String accessToken;
    private final ePlatform platform;
    private ResponseCallback callback;

    public PrivilegeInfoRequest(ePlatform ePlatform, String appId, String accessToken, ResponseCallback callback) {
        super("/icon/privilege/get_privilege_info");
        this.appId = appId;
        this.accessToken = accessToken;
        this.platform = ePlatform;
        this.callback = callback;
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper response) {
        Logger.debug("GetPrivilegeInfo", "ObtainCouponRequest onRequestSuccess:" + response);
        BaseResponse baseResponse = new PrivilegeInfoResponse();
        baseResponse.parseResponse(statusCode, response);
        if (callback != null) {
            callback.onResponse(baseResponse);
        }
    }

    @Override
    protected void onError(int statusCode, String error) {
        Logger.debug("GetPrivilegeInfo", "ObtainCouponRequest onRequestFailure:" + error);
        BaseResponse baseResponse = new PrivilegeInfoResponse();
        baseResponse.parseError(statusCode, error);
        if (callback != null) {
            callback.onResponse(baseResponse);
        }
    }

    @Override
    protected String getUrl() {
        // Every parameter, the first included, starts with "&", so the query string begins
        // "?&appid=".
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("&appid=");
        paramsBuilder.append(getAppId());

        paramsBuilder.append("&access_token=");
        paramsBuilder.append(UrlEncoder.encode(accessToken));

        Logger.debug(paramsBuilder.toString());
        // If building the common parameters throws, the empty string is returned in place of a
        // URL.
        try {
            paramsBuilder.append(getCommonParams(platform, appId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        String url = getBaseUrl() + "?" + paramsBuilder.toString();
        Logger.debug("GetPrivilegeInfo", "ObtainCouponRequest url:" + url);
        return url;
    }

    /**
     * WX uses the WX app id from SdkContext, QQ uses the main app id, and any other platform sends
     * an empty appid.
     */
    private String getAppId() {
        if (this.platform == ePlatform.WX) {
            return SdkContext.getInstance().getWXAppId();
        } else if (this.platform == ePlatform.QQ) {
            return SdkContext.getInstance().getAppId();
        }
        return "";
    }
}
