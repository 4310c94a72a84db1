package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

/**
 * 游戏内登录处理
 */
public class GameInnerLoginHandler implements LoginHandler {
    /**
     * qq登录
     *
     * @param loginParams 参数
     */
    private void handleQQLogin(LoginParams loginParams) {
        Logger.info("YSDK_CG_LOGIN", "handleQQGameInnerLogin");
        // QQ login goes through a server request whose result goes to the QQ holder; loginCallback
        // is not called on this path.
        GameInnerLoginRequest request = new GameInnerLoginRequest(loginParams, new ResponseCallback<GameInnerLoginResponse>() {
            @Override
            public void onResponse(GameInnerLoginResponse response) {
                QQSdkHolder.getInstance().handleLoginRet(response.getLoginRet());
            }
        });
        RequestDispatcher.getInstance().dispatch(request);
    }

    /**
     * 微信的封装后的请求
     *
     * @param loginParams 参数
     */
    private void handleWxLogin(LoginParams loginParams) {
        // WX login hands the host's token on as the WX login's code, with ret and flag 0 and
        // empty pf and pf_key.
        WXLoginRet wxLoginRet = new WXLoginRet();
        wxLoginRet.ret = 0;
        wxLoginRet.flag = 0;
        wxLoginRet.code = loginParams.getToken();
        wxLoginRet.create_timestamp = System.currentTimeMillis();
        wxLoginRet.pf = "";
        wxLoginRet.pf_key = "";
        WXApiHolder.getInstance().handleLoginRet(wxLoginRet);

    }

    /**
     * 分发平台
     *
     * @param loginParams   参数
     * @param loginCallback 回调
     */
    private void dispatchLogin(LoginParams loginParams, LoginCallback loginCallback) {
        switch (loginParams.getPlatform()) {
            case QQ:
                handleQQLogin(loginParams);
                break;
            case WX:
                handleWxLogin(loginParams);
                break;
            default:
                // Any platform other than QQ and WX fails with 8004.
                loginCallback.onLoginFail(8004, "no support this platform:" + loginParams.getPlatform().pfStr());
                break;
        }
    }

    /**
     * 登录
     *
     * @param loginParams   参数
     * @param loginCallback 回调
     */
    @Override
    public void login(LoginParams loginParams, LoginCallback loginCallback) {
        // Invalid parameters fail with 103104 before any platform is dispatched.
        if (!LoginParams.isValid(loginParams)) {
            loginCallback.onLoginFail(103104, "free login params invalid");
            return;
        }
        Logger.info("YSDK_CG_LOGIN", "gameInner login");
        dispatchLogin(loginParams, loginCallback);
    }
}
