/*
 * Turns each login result into either a UI action on the login controller or a call to the game's
 * login callback. For a failure, the checks run in a fixed order on flag, login type and platform,
 * and the first match wins. Depending on the match, the code reopens, hides or dismisses the login
 * UI, reports a kick-out or a closed UI, or shows a dialog. If nothing earlier matches, it asks
 * the callback and may show a toast. For a success it records the anti-addiction game start and
 * then reports success, except in two early-return cases. The relation, wakeup and limit
 * notifications only log.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowDialog;

/**
 * Title: 登录回调
 * Description: 登录成功，失败回调处理
 */
public class YsdkInnerLoginListener implements InnerLoginNotifyListener {
    private static final String TAG = "YSDK.YsdkInnerLoginListener";

    /**
     * May be null; the toast then defaults to shown. The controller, by contrast, is used without
     * a null check on most failure paths.
     */
    private YsdkLoginConfig loginConfig;
    private IYsdkInnerLoginController loginController;
    private IYsdkLoginCallback loginCallback;

    public YsdkInnerLoginListener(YsdkLoginConfig loginConfig, IYsdkLoginCallback loginCallback,
            IYsdkInnerLoginController loginController) {
        this.loginConfig = loginConfig;
        this.loginCallback = loginCallback;
        this.loginController = loginController;
    }

    /**
     * No toast is shown when the config turns toasts off, for login types 1 and 2, or for flag
     * 3100. Flags 1001 and 2002 get the cancel text; any other flag gets the generic error text,
     * so flag 5000 with type 0 shows "登录错误，请稍后重试（5000）".
     */
    private void showLoginFailToast(UserLoginRet ret) {
        Logger.info(TAG, "showLoginFailOrCancelToastIfNeed loginType= " + ret.getLoginType() + " , flag= " + ret.flag);
        boolean showLoginFailToast = true;
        if (loginConfig != null) {
            showLoginFailToast = loginConfig.isShowLoginFailToast();
        }
        if (showLoginFailToast && ret.getLoginType() != 2 && ret.getLoginType() != 1) {
            switch (ret.flag) {
                case 3100:
                    //该错误码不弹toast
                    break;
                case 1001:
                case 2002:
                    ToastUtil.show("取消授权（" + ret.flag + "）");
                    break;
                default:
                    ToastUtil.show("登录错误，请稍后重试（" + ret.flag + "）");
                    break;
            }
        }
    }

    @Override
    public void OnLoginNotify(UserLoginRet loginRet) {
        Logger.info(TAG, "OnLoginNotify begin");
        //意外情况，上层没有设置传入loginCallback
        if (loginCallback == null) {
            Logger.warn(TAG, "OnLoginNotify but ysdkLoginCallback is null");
            return;
        }
        //意外情况，登录凭证为空
        if (loginRet == null) {
            Logger.warn(TAG, "OnLoginNotify but ret is null");
            // A missing result becomes a failure with ret -1 and flag 3100. It goes straight to
            // `onYsdkLoginFail`, skipping the UI choices and the toast below.
            loginRet = new UserLoginRet();
            loginRet.ret = -1;
            loginRet.flag = 3100;
            loginRet.msg = "loginRet is null";
            loginCallback.onYsdkLoginFail(loginRet);
            return;
        }
        if (loginRet.ret != 0) {
            Logger.warn(TAG, "OnLoginNotify flag= " + loginRet.flag + ", loginType:" + loginRet.getLoginType());
            // Only flag 3100 with no open_id reopens the login UI silently. With an open_id
            // present, the result falls through to the later checks.
            if (loginRet.flag == 3100 && TextUtils.isEmpty(loginRet.open_id)) {
                //token失效直接弹出登录框
                Logger.warn(TAG, "show login ui when token invalid");
                loginController.showLoginUi();
                return;
            }
            //被踢
            if (loginRet.getLoginType() == 2) {
                loginCallback.onYsdkLoginKickOut(loginRet);
                return;
            }
            //登录页关闭
            if (loginRet.flag == 10002) {
                loginCallback.onYsdkLoginUiClose(loginRet);
                return;
            }
            // The dialog's dismissal reopens the login UI. If `showIfPossible` returns false, the
            // result falls through to the remaining checks.
            if (loginRet.flag == 3101) {
                //弹出对话框，关闭后显示登录页
                Activity currentActivity = SdkContext.getInstance().getCurrentActivity();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    currentActivity = SdkContext.getInstance().getActivity();
                }
                //关闭悬浮窗
                FloatWindowManager.getInstance().hide();
                Dialog d = new FloatingWindowDialog(currentActivity);
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        loginController.showLoginUi();
                    }
                });
                if (DialogUtils.showIfPossible(d)) {
                    return;
                }
            }
            /*
             * 处理登录错误
             */
            //手机平台登录错误
            if (loginRet.platform == ePlatform.Phone.val()) {
                Logger.info(TAG, "flag= " + loginRet.flag + " ,loginType= " + loginRet.getLoginType());
                switch (loginRet.flag) {
                    case 9004:
                    case 9005:
                    case 9001:
                        //这些错误码显示登录页
                        loginController.showLoginUi();
                        return;
                }

                if (loginRet.getLoginType() == 1) {
                    loginController.showLoginUi();
                    return;
                }
                return;
            }
            // Flag 3103 hides the floating window and the login UI without informing the callback.
            if (loginRet.flag == 3103) {
                //关闭悬浮窗并隐藏登录页
                FloatWindowManager.getInstance().hide();
                loginController.hideLoginUi();
                return;
            }
            /*
             * 回调接入方处理登录回调
             */
            if (loginCallback.onYsdkLoginFail(loginRet)) {
                //不显示登录页
                loginController.dismissLoginUi();
            } else {
                //显示登录页
                loginController.showLoginUi();
            }
            //根据配置弹toast
            showLoginFailToast(loginRet);
        } else {
            //登录成功
            if (loginRet.getLoginType() == 2) {
                // A type-2 success does nothing: no callback and no game start.
                return;
            }
            // With anti-addiction instructions pending, the UI is only hidden. Neither the game
            // start nor the success callback happens here.
            if (loginRet.hasAddictInstructions) {
                // 有防沉迷指引，先隐藏登录页
                loginController.hideLoginUi();
                return;
            }
            //设置防沉迷游戏开始时间
            YSDKApi.setAntiAddictGameStart();
            //登录回调
            loginCallback.onYsdkLoginSuccess(loginRet, loginController);
            Logger.info(TAG, "OnLoginNotify " + loginRet.toString());
        }
    }

    /**
     * Relation results are ignored.
     */
    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {

    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        // The wakeup and limit notifications only log their argument and take no other action.
        Logger.info(TAG, "OnWakeupNotify " + wakeupRet.toString());
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        Logger.info(TAG, "onLoginLimitNotify " + ret.toString());
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        Logger.info(TAG, "onTimeLimitNotify " + ret.toString());
    }
}
