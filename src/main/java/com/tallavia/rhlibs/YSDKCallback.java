/*
 * Receives login, wake-up and anti-addiction notifications from the YSDK user and anti-addiction
 * APIs and turns their result codes into actions. A successful login calls
 * YSDKApi.setAntiAddictGameStart and lifts the touch block on AxmolGLSurfaceView. Failures either
 * retry once as a guest or go through YSDKManager, which logs out and may offer exit or login.
 * Anti-addiction notices with ret 0 are passed whole to YSDKManager.executeInstruction, which
 * decides what to show.
 */
package com.tallavia.rhlibs;

import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import dev.axmol.lib.AxmolGLSurfaceView;

public class YSDKCallback implements UserListener, AntiAddictListener {
    /**
     * Allows exactly one guest retry per callback instance. It is cleared on the first 3000 flag
     * and never set back, so every later 3000 goes straight to the dialog.
     */
    private boolean isFirstTime = true;
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        Log.e("YSDK_LOGIN", "YSDKCallback#OnLoginNotify>>>" + userLoginRet.toString() + " isFirstTime:" + isFirstTime);
        switch (userLoginRet.flag) {
            case 0:
                // Login type 2 leaves touch blocked and skips setAntiAddictGameStart. Any other
                // type unblocks input.
                if (userLoginRet.getLoginType() != 2) {
                    YSDKApi.setAntiAddictGameStart();
                    AxmolGLSurfaceView.isForbidTouch = false;
                }
                break;
            case 3000:// 登录失败，首次失败时以游客身份重试
                if (isFirstTime){
                    isFirstTime = false;
                    // Logging out first means the guest login starts from a logged-out state.
                    YSDKApi.logout();
                    YSDKApi.login(ePlatform.Guest);
                }
                else {
                    YSDKManager.showLogoutDialog("玩家登陆失败，请检查网络后重试", "重新登录");
                }
                break;
            case 3103://玩家账号没有进行实名认证
                // Shows a toast and logs out without any dialog. In contrast, 3101 and 3105 log
                // out through showLogoutDialog and offer exit or login.
                RHPlatformHandler.showToast("您的账号没有进行实名认证，请完成实名认证后重试");
                YSDKManager.userLogout();
                break;
            case 3100:
                RHPlatformHandler.showToast("您尚未登录或者之前的登录已过期，请重试");
                YSDKManager.userLogout();
                break;
            case 3101:
                YSDKManager.showLogoutDialog("您的账号没有进行实名认证", "登录游戏");
                break;
            case 3105:
                YSDKManager.showLogoutDialog("您已退出登录，请重新登录", "重新登录");
                break;
            // Any other flag, including unrecognised ones, ends in the logout dialog.
            default:
                YSDKManager.showLogoutDialog("您需要先登录才能继续游戏", "登录游戏");
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.e("YSDK_LOGIN", "YSDKCallback#OnWakeupNotify>>>" + wakeupRet.toString());
        // Flags 3302 and 3303 are ignored. Every other wake-up flag, 3301 included, logs the user
        // out.
        if (3302 == wakeupRet.flag || wakeupRet.flag == 3303){
            return;
        }else if(wakeupRet.flag == 3301){
            YSDKManager.userLogout();
            return;
        }else {
            //其他情况，跳回登录
            YSDKManager.userLogout();
            return;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        Log.e("YSDK_LOGIN", "YSDKCallback#OnRelationNotify>>>" + userRelationRet.toString());
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
        Log.e("YSDK_ANITADDICT", "YSDKCallback#onLoginLimitNotify>>>" + antiAddictRet.toString());
        // Only notices with ret 0 act. Every rule family takes the same path, since each case just
        // breaks before executeInstruction.
        if (antiAddictRet.ret == 0){
            switch (antiAddictRet.ruleFamily) {
                case "xg_work_tip":
                    break;
                case "xg_work_noplay":
                    break;
                case "xg_holiday_tip":
                    break;
                case "xg_holiday_noplay":
                    break;
                case "xg_alltime_noplaytime":
                    break;
                case "xg_guset":
                    break;
            }
            YSDKManager.executeInstruction(antiAddictRet);
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
        Log.e("YSDK_ANITADDICT", "YSDKCallback#onTimeLimitNotify>>>" + antiAddictRet.toString());
        // Time-limit notices are handled exactly like login-limit notices.
        if (antiAddictRet.ret == 0){
            switch (antiAddictRet.ruleFamily) {
                case "xg_work_tip":
                    break;
                case "xg_work_noplay":
                    break;
                case "xg_holiday_tip":
                    break;
                case "xg_holiday_noplay":
                    break;
                case "xg_alltime_noplaytime":
                    break;
                case "xg_guset":
                    break;
            }
            YSDKManager.executeInstruction(antiAddictRet);
        }
    }
}
