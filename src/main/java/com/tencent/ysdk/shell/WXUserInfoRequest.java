/*
 * Sends a WX user-info query for the given open id with the access token, saves any parsed profile
 * to the login record store, and then passes the result on.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The backend's WX profile of the user whose access token it is; a profile given is kept with the
 * user's record as well.
 */
public class WXUserInfoRequest extends QueryRequest<WXUserInfoResult> {
    public WXUserInfoRequest(String openId, String accessToken, final ResponseCallback callback) {
        super("/relation/wx_user_info", "atk=" + UrlEncoder.encode(accessToken), ePlatform.WX, openId, new WXUserInfoResult(),
                new ResponseCallback<WXUserInfoResult>() {
                    @Override
                    public void onResponse(WXUserInfoResult result) {
                        // personInfo is null unless the backend answered ret 0 with a nickname;
                        // the caller's callback runs in both cases.
                        if (result.personInfo != null) {
                            LoginRecordDb.savePersonInfo(result.personInfo);
                        }
                        callback.onResponse(result);
                    }
                });
    }
}
