/*
 * Builds and handles an anonymous request to the "/ad/getadinfo" path. getUrl appends the app id
 * and common parameters to the base URL, and the success and error paths both wrap the result in
 * an AdInfoResponse and pass it to the same callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

public class AdInfoRequest extends BaseRequest {

    private ResponseCallback listener;

    public AdInfoRequest(ResponseCallback listener) {
        super("/ad/getadinfo");
        this.listener = listener;
        // The anonymous flag matches getUrl, which passes ePlatform.None and "Null" instead of a
        // logged-in platform and user id.
        anonymous = true;
    }

    @Override
    protected void onResponse(int ret, JsonObjectWrapper data) {
        BaseResponse response = new AdInfoResponse();
        response.parseResponse(ret, data);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onError(int ret, String errorMessage) {
        BaseResponse response = new AdInfoResponse();
        response.parseError(ret, errorMessage);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected String getUrl() {
        StringBuilder page = new StringBuilder();
        page.append("openappid=").append(SdkContext.getInstance().getAppId());
        try {
            page.append(getCommonParams(ePlatform.None, "Null"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // When the common parameters cannot be built, an empty URL is returned rather than one
            // missing those parameters.
            return "";
        }
        return getBaseUrl() + "?" + page.toString();
    }
}
