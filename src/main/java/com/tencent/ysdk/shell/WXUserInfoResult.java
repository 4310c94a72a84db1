/*
 * Parses the WX user-info answer: the common fields first, then errorCode, and it builds the
 * profile only on success.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The backend's answer to WXUserInfoRequest: on success the user's profile, with the avatar in
 * three sizes; else errorCode tells why.
 */
public class WXUserInfoResult extends BaseResponse {
    public int errorCode;
    public AvatarPersonInfo personInfo;

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        errorCode = json.optInt("errorCode");
        // A ret of 0 without a nickname leaves personInfo null, the same as a failure, and
        // WXUserInfoRequest then saves nothing.
        if (ret == 0 && json.has("nickname")) {
            personInfo = new AvatarPersonInfo();
            personInfo.openId = json.optString("openid");
            personInfo.nickName = json.optString("nickname");
            personInfo.setAvatar(ePlatform.WX, json.optString("headimgurl"));
        }
    }

    @Override
    public String toString() {
        // Leaves out the profile.
        return "WXUserInfoResult{ret=" + ret + ", errorCode=" + errorCode + ", msg='" + msg + "'}";
    }
}
