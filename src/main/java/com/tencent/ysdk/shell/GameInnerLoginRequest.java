/*
 * Sends the host's QQ token, URL-encoded, as the only query parameter to the cloud login path,
 * with the platform and open id from LoginParams.
 */
package com.tencent.ysdk.shell;

/**
 * The cloud game-inner QQ login: the backend checks the host's QQ token and answers the QQ login.
 */
public class GameInnerLoginRequest extends QueryRequest<GameInnerLoginResponse> {
    public GameInnerLoginRequest(LoginParams params, ResponseCallback<GameInnerLoginResponse> callback) {
        super("/cloud/game_inner_login", "token=" + UrlEncoder.encode(params.getToken()),
                params.getPlatform(), params.getOpenId(), new GameInnerLoginResponse(), callback);
    }
}
