/*
 * Asks "/msg/recv_pay_page_coupon" for the coupon tied to a popup config id. getUrl reads the
 * current login record from UserLoginManager and derives the token, app id and platform code from
 * it, then appends the common parameters. Responses and errors both become a PayPageCouponResponse
 * delivered to the one callback. getUrl reads the login record's fields without a null check, so a
 * login record has to exist before the URL is built.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import com.tencent.ysdk.shell.framework.SdkContext;

public class PayPageCouponRequest extends BaseRequest {
    private final ResponseCallback listener;
    private final int popupConfId;

    public PayPageCouponRequest(int popupConfId, ResponseCallback listener) {
        super("/msg/recv_pay_page_coupon");
        this.listener = listener;
        this.popupConfId = popupConfId;
    }

    @Override
    protected void onResponse(int ret, JsonObjectWrapper data) {
        BaseResponse response = new PayPageCouponResponse();
        response.parseResponse(ret, data);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onError(int ret, String errorMessage) {
        BaseResponse response = new PayPageCouponResponse();
        response.parseError(ret, errorMessage);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected String getUrl() {
        UserLoginRet loginRecord = UserLoginManager.getInstance().getLoginRet();

        // Guest logins put the pay token in the access_token parameter; every other platform sends
        // the access token.
        String accessToken =
                ePlatform.Guest.val() == loginRecord.platform ? loginRecord.getPayToken() : loginRecord.getAccessToken();
        int loginplt = 0;
        String appId = "";
        ePlatform platform = ePlatform.getEnum(loginRecord.platform);
        // WX logins send the WeChat app id with loginplatform 2. Every other platform sends
        // loginplatform 1, and appid stays empty unless the platform is QQ. For example, a guest
        // login gives loginplt 1 and appid "".
        if (platform == ePlatform.WX) {
            appId = SdkContext.getInstance().getWXAppId();
            loginplt = 2;
        } else {
            if (platform == ePlatform.QQ) {
                appId = SdkContext.getInstance().getAppId();
            }
            loginplt = 1;
        }

        //拼参数
        StringBuilder param = new StringBuilder();
        param.append("?popup_conf_id=").append(popupConfId);
        param.append("&access_token=").append(UrlEncoder.encode(accessToken));
        param.append("&openid=").append(loginRecord.open_id);
        param.append("&appid=").append(UrlEncoder.encode(appId));
        param.append("&loginplatform=").append(loginplt);
        param.append("&openappid=").append(SdkContext.getInstance().getAppId());
        try {
            // If the common parameters throw, the URL is still returned without them, whereas
            // AdInfoRequest returns "" in that case.
            param.append(getCommonParams(ePlatform.getEnum(loginRecord.platform), loginRecord.open_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // param already starts with '?', so no separator is added between the base URL and the
        // query.
        return getBaseUrl() + param;// 拼凑URL
    }
}
