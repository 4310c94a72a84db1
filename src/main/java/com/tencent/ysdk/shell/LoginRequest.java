/*
 * Builds the free login query from the params, with the mode and the URL-encoded token; the
 * platform and open id are passed on to QueryRequest.
 */
package com.tencent.ysdk.shell;

/**
 * The cloud free login: the backend checks the host's token for the player and answers a ticket.
 */
public class LoginRequest extends QueryRequest<LoginResponse> {
    public LoginRequest(LoginParams params, ResponseCallback<LoginResponse> callback) {
        super("/cloud/free_login", "loginMode=" + params.getLoginMode() + "&token=" + UrlEncoder.encode(params.getToken()),
                params.getPlatform(), params.getOpenId(), new LoginResponse(), callback);
    }
}
