/*
 * Builds the /msg/member URL from the current login and hands the answer, errors included, to one
 * callback as a MemberResponse. The login is read when the URL is built, so it must exist by then.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A membership operation of the logged-in player, asked from the backend in a message-box scene:
 * 1 queries it (the answer's data.info), 3 activates it.
 */
public class MemberRequest extends BaseRequest {
    private final int operation;
    private final boolean auto;
    private final String scene;
    private final ResponseCallback callback;

    public MemberRequest(int operation, boolean auto, String scene, ResponseCallback callback) {
        super("/msg/member");
        this.operation = operation;
        this.auto = auto;
        this.scene = scene;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        // Guest logins send the pay token, and all others the access token.
        String token = ePlatform.Guest.val() == login.platform ? login.getPayToken() : login.getAccessToken();
        try {
            // auto becomes 1 or 0, scene and token are URL-encoded, and the common params are
            // appended whole after them. For example, op 1, auto true and scene "login" start the
            // query as ?op=1&auto=1&scene=login.
            return getBaseUrl() + "?op=" + operation + "&auto=" + (auto ? 1 : 0) + "&scene=" + UrlEncoder.encode(scene)
                    + "&token=" + UrlEncoder.encode(token) + getCommonParams(ePlatform.getEnum(login.platform), login.open_id);
        } catch (Exception e) {
            // Any exception while building, such as from encoding, yields the bare base URL.
            return getBaseUrl();
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        MemberResponse response = new MemberResponse();
        response.parseResponse(statusCode, json);
        // Success and error reach the same callback, so callers must check the response's ret.
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        MemberResponse response = new MemberResponse();
        response.parseError(statusCode, errorMessage);
        callback.onResponse(response);
    }
}
