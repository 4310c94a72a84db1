/*
 * Performs login without user interaction by sending the given params in a request and reporting
 * the outcome through the callback. Invalid params fail at once with code 103102 and no request is
 * sent. Otherwise the request goes to the dispatcher, and its response callback decides between
 * success and failure.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

/** 免登录策略. */
public class FreeLoginStrategy implements LoginHandler {
  @Override
  public void login(final LoginParams params, final LoginCallback callback) {
    Logger.debug("YSDK.FreeLoginStrategy", "start login");
    if (!LoginParams.isValid(params)) {
      Logger.debug("YSDK.FreeLoginStrategy", "cgInfo inValid");
      callback.onLoginFail(103102, "free login params invalid");
      return;
    }
    // Captured before dispatch, so the login info's timestamp marks when the request started, not
    // when the reply arrived.
    final long start = System.currentTimeMillis();
    LoginRequest request =
        new LoginRequest(
            params,
            new ResponseCallback<LoginResponse>() {
              @Override
              public void onResponse(LoginResponse response) {
                Logger.debug("YSDK.FreeLoginStrategy", "login response " + response.ret);
                if (response.ret == 0) {
                  LoginInfo loginInfo = LoginInfo.fromParams(params);
                  loginInfo.setTimestamp(start);
                  loginInfo.setTicket(response.ticket);
                  loginInfo.setExtra(response.extra);

                  // 回调上层
                  callback.onLoginSucc(loginInfo);
                } else {
                  // 回调上层
                  callback.onLoginFail(response.errorCode, response.msg);
                }
              }
            });
    RequestDispatcher.getInstance().dispatch(request);
    Logger.debug("YSDK.FreeLoginStrategy", "login finish");
  }
}
