/*
 * Builds the request that verifies a WX login at the /auth/wx_verify_login path and marks it as
 * needing auth. The constructor captures tokens, channels and switches, and getUrl assembles the
 * URL-encoded query and appends the common parameters for the open id. Both onResponse and onError
 * wrap the outcome in a WXFirstLoginResponse for the same callback, so success and failure arrive
 * through one path.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * 微信判断用户是否登录
 */
public class WxVerifyLoginRequest extends BaseRequest {

    private String accessToken;
    private String refreshToken;

    private String regChannel;
    private String openId;
    private int checkAtk;
    private ResponseCallback callback;
    /**
     * -1 is sent unchanged unless a caller gives another type. visitorSwitch likewise stays -1
     * unless setVisitorSwitch runs before getUrl.
     */
    private int loginType = -1;
    private int clientHopeSwitch;
    private int visitorSwitch = -1;

    public WxVerifyLoginRequest(int loginType, String openId, String accessToken, String refreshToken,
                                String regChannel, int checkAtk, ResponseCallback callback) {
        super("/auth/wx_verify_login");
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.callback = callback;
        this.checkAtk = checkAtk;
        this.regChannel = regChannel;
        needAuth = true;

        this.loginType = loginType;
        // Sent as 1 when the YSDK_ANTIADDICTION_SWITCH config flag is on, else 0. It is read once
        // here, so a later change of the flag does not affect this request.
        this.clientHopeSwitch = ConfigSwitch.getBoolean("YSDK_ANTIADDICTION_SWITCH", false)
                ? 1 : 0;
    }

    public void setVisitorSwitch(int visitorSwitch) {
        this.visitorSwitch = visitorSwitch;
    }

    @Override
    protected void onResponse(int ret, JsonObjectWrapper j) {
        BaseResponse response = new WXFirstLoginResponse();
        response.parseResponse(ret, j);
        // With no callback, the parsed response is dropped.
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onError(int flag, String msg) {
        BaseResponse response = new WXFirstLoginResponse();
        response.parseError(flag, msg);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getUrl() {
        SdkContext sdk = SdkContext.getInstance();
        StringBuilder sb = new StringBuilder("?channel=");
        sb.append(UrlEncoder.encode(sdk.getChannel()));
        sb.append("&atk=").append(UrlEncoder.encode(accessToken));
        sb.append("&offerid=").append(UrlEncoder.encode(SdkContext.getInstance().getOfferId()));
        sb.append("&rtk=").append(UrlEncoder.encode(refreshToken));
        sb.append("&regChannel=").append(UrlEncoder.encode(regChannel));
        // checkAtk and loginType are ints and are appended without encoding; the string values
        // pass through UrlEncoder.
        sb.append("&isCheckATK=").append(checkAtk);
        sb.append("&loginType=").append(loginType);
        String platform = CloudEnvProvider.getPlatform(ePlatform.WX);
        Logger.debug("final platform:" + platform);
        sb.append("&platform=").append(UrlEncoder.encode(platform));
        sb.append("&client_hope_switch=").append(UrlEncoder.encode(String.valueOf(clientHopeSwitch)));
        sb.append("&visitor_switch=").append(UrlEncoder.encode(String.valueOf(visitorSwitch)));
        String params = "";
        try {
            params = getCommonParams(ePlatform.WX, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the common params cannot be built, params, still empty, is returned in place of a
            // URL.
            return params;
        }
        // The common params are appended right after the visitor_switch value, with no separator
        // added here.
        return getBaseUrl() + sb.append(params).toString();

    }
}
