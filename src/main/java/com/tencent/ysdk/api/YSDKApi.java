/*
 * Exposes the SDK's operations (startup, login, account queries, anti-addiction, payment,
 * reporting) as static calls, each of which only forwards to YSDKDynamicUtil.invoke with a string
 * method name and the caller's arguments. No state is kept here; every piece of behaviour lives
 * behind invoke. Each forwarding call sits in a try block. When invoke throws, or its result
 * cannot be cast, the exception's trace is printed and a fallback is returned instead of
 * propagating: empty string, false, 0, an empty UserLoginRet, or nothing for void methods. The
 * deprecated lifecycle and intent methods have empty bodies and forward nothing.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

import java.util.HashMap;

/**
 * 该类具有完成注册,支付等所有YSDK基础功能的业务方法
 */

public final class YSDKApi {

    /**
     * 版本信息
     *
     * @return 返回当前版本号
     */
    public static String getVersion() {
        // Casting to String passes a null result through unchanged, so a null from invoke reaches
        // the caller as null. Only an exception or a non-String result leads to the empty-string
        // fallback below.
        try {
            return (String) YSDKDynamicUtil.invoke("getVersion");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch, so an empty string means the forwarded call failed
        // rather than reporting a real version.
        return "";
    }

    /**
     * 初始化接口
     */
    public static void init() {
        try {
            YSDKDynamicUtil.invoke("init");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void init(boolean openNotification) {
        try {
            // Forwards under the same name "init" as the no-argument form. The two differ only in
            // the extra boolean passed along.
            YSDKDynamicUtil.invoke("init", openNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMainActivity(String mainActivity) {
        try {
            YSDKDynamicUtil.invoke("setMainActivity", mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body, so intents passed here go nowhere; only onActivityResult below forwards an
     * Intent.
     */
    @Deprecated
    public static void handleIntent(Intent intent) {
    }

    /**
     * 登陆接口
     *
     * @param platform 平台,具体参考ePlatform定义
     */
    public static void login(ePlatform platform) {
        try {
            YSDKDynamicUtil.invoke("login", platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loginWithUi(YsdkLoginConfig ysdkLoginConfig,
                                   Activity activity, IYsdkLoginCallback callback) {
        try {
            YSDKDynamicUtil.invoke("loginWithUi", ysdkLoginConfig, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLoginRecord(UserLoginRet ret) {
        try {
            // Unboxing cast: a null result throws NullPointerException and a non-Integer result
            // throws ClassCastException. Both are caught, and 0 is returned.
            return (int) YSDKDynamicUtil.invoke("getLoginRecord", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static UserLoginRet getLoginRecord() {
        try {
            return (UserLoginRet) YSDKDynamicUtil.invoke("getLoginRecord");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the caller gets a fresh UserLoginRet rather than null. Null comes back only
        // if invoke itself returns null, because the cast above lets it through.
        return new UserLoginRet();
    }

    /**
     * 自动登陆接口
     */
    public static void autoLogin() {
        try {
            YSDKDynamicUtil.invoke("autoLogin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换帐号接口
     *
     * @param showLogin 是否加载并展示登陆界面
     */
    public static boolean switchUser(boolean showLogin) {
        try {
            // The boolean unboxing fails on a null or non-Boolean result and falls back to false,
            // which the caller cannot tell apart from a genuine false.
            return (boolean) YSDKDynamicUtil.invoke("switchUser", showLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 登出接口
     */
    public static void logout() {
        try {
            YSDKDynamicUtil.invoke("logout");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户信息监听器，即设置登录回包，登出回包
     *
     * @param listener UserListener
     */
    public static void setUserListener(UserListener listener) {
        try {
            YSDKDynamicUtil.invoke("setUserListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户账户类型
     */
    public static String getPf() {
        try {
            return (String) YSDKDynamicUtil.invoke("getPf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取pfKey
     */
    public static String getPfKey() {
        try {
            return (String) YSDKDynamicUtil.invoke("getPfKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否是游客状态
     */
    public static boolean isVisitorState() {
        try {
            return (boolean) YSDKDynamicUtil.invoke("isVisitorState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 默认渠道值
     */
    public static String getChannelId() {
        try {
            return (String) YSDKDynamicUtil.invoke("getChannelId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 注册渠道值
     */

    public static String getRegisterChannelId() {
        try {
            return (String) YSDKDynamicUtil.invoke("getRegisterChannelId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否为云环境
     */
    public static boolean isCloudEnv() {
        try {
            return (boolean) YSDKDynamicUtil.invoke("isCloudEnv");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 开启防沉迷debug日志
     */

    public static void setAntiAddictLogEnable(boolean enabled) {
        try {
            YSDKDynamicUtil.invoke("setAntiAddictLogEnable", enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置防沉迷监听器
     */

    public static void setAntiAddictListener(AntiAddictListener listener) {
        try {
            YSDKDynamicUtil.invoke("setAntiAddictListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置防沉迷注册弹窗关闭事件
     */

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        try {
            // The name sent to invoke is "setRegisterWindowCloseListener", not this method's own
            // name. Renaming the Java method is harmless, but changing the string changes what
            // invoke receives.
            YSDKDynamicUtil.invoke("setRegisterWindowCloseListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在游戏启动时调用
     */
    public static boolean setAntiAddictGameStart() {
        try {
            // Like the other boolean getters, a failed call and a false answer both come back as
            // false.
            return (boolean) YSDKDynamicUtil.invoke("setAntiAddictGameStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 在游戏退出时调用
     */

    public static boolean setAntiAddictGameEnd() {
        try {
            return (boolean) YSDKDynamicUtil.invoke("setAntiAddictGameEnd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 防沉迷反馈接口
     */
    public static void reportAntiAddictExecute(AntiAddictRet ret, long startTime) {
        try {
            // The long startTime is boxed to a Long when passed through invoke's argument list.
            YSDKDynamicUtil.invoke("reportAntiAddictExecute", ret, startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryCertification(QueryCertificationCallback callback) {
        try {
            YSDKDynamicUtil.invoke("queryCertification", callback);
        } catch (Exception e) {
            // Unlike the other methods, the failure path still answers the caller: the callback
            // receives a CertificationRect with code -1 and a fixed message before the trace is
            // printed. If callback is null, this line itself throws out of the catch.
            callback.onQueryCertification(new CertificationRect(-1, "query certification fail"));
            e.printStackTrace();
        }
    }

    /**
     * 查询账户信息
     */
    @Deprecated
    public static void queryUserInfo(ePlatform platform) {
        try {
            // Deprecated form with no listener. It shares the name "queryUserInfo" with the
            // overload below and differs only in argument count.
            YSDKDynamicUtil.invoke("queryUserInfo", platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryUserInfo(ePlatform platform, UserRelationListener userRelationListener) {
        try {
            YSDKDynamicUtil.invoke("queryUserInfo", platform, userRelationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值接口
     */
    public static void recharge(String zoneId, String saveValue,
                                boolean isCanChange, boolean isOpenMonth, byte[] resData,
                                String extras, PayListener listener) {
        try {
            // Seven arguments, including isOpenMonth. The shorter overload below uses the same
            // name "recharge" but omits that flag.
            YSDKDynamicUtil.invoke("recharge", zoneId, saveValue, isCanChange, isOpenMonth, resData, extras, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值接口
     */
    public static void recharge(String zoneId, String saveValue,
                                boolean isCanChange, byte[] resData,
                                String extras, PayListener listener) {
        try {
            // Same name as the seven-argument form but one boolean fewer, so invoke receives six
            // arguments here.
            YSDKDynamicUtil.invoke("recharge", zoneId, saveValue, isCanChange, resData, extras, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 购买游戏内的道具或者充值游戏币
     */
    public static void buyGoods(boolean acctType, String openId, PayItem payItem,
                                String pf, byte[] pfKey, String sessionId,
                                String zoneId, PayListener listener) {
        try {
            // Argument order differs from this method's signature. acctType moves from first place
            // to fifth, after pfKey. For example, buyGoods(true, "o", item, "pf", key, "s", "z",
            // l) sends ("o", item, "pf", key, true, "s", "z", l).
            YSDKDynamicUtil.invoke("buyGoods", openId, payItem, pf, pfKey, acctType, sessionId, zoneId, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        try {
            // Parameter-object form: invoke receives just the PayBuyGoodsPara and the listener,
            // two arguments under "buyGoods".
            YSDKDynamicUtil.invoke("buyGoods", para, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取支付商品ID
     */
    public static String getPayProductId(boolean acctType, PayItem payItem,
                                         String openId, String sessionId) {
        try {
            // Unlike buyGoods above, the arguments go out in exactly the declared order.
            return (String) YSDKDynamicUtil.invoke("getPayProductId", acctType, payItem, openId, sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // The int codes are boxed to Integer, and the Intent is passed as given, including
            // null.
            YSDKDynamicUtil.invoke("onActivityResult", requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置截屏接口
     */
    public static void setScreenCapturer(IScreenImageCapturer screenCapturer) {
        try {
            YSDKDynamicUtil.invoke("setScreenCapturer", screenCapturer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否支持刘海屏
     */
    public static void setNotchSupport(boolean notchSupport) {
        try {
            YSDKDynamicUtil.invoke("setNotchSupport", notchSupport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看某个平台是否安装
     *
     * @param platform 平台
     */
    public static boolean isPlatformInstalled(ePlatform platform) {
        try {
            return (boolean) YSDKDynamicUtil.invoke("isPlatformInstalled", platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取指定平台中 app 的版本
     */
    public static String getPlatformAppVersion(ePlatform platform) {
        try {
            return (String) YSDKDynamicUtil.invoke("getPlatformAppVersion", platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setSelfUpdateConfig(boolean selfUpdate, int highApi, int belowApi) {
        try {
            YSDKDynamicUtil.invoke("setSelfUpdateConfig", selfUpdate, highApi, belowApi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following deprecated lifecycle hooks have empty bodies, so calling them has no
     * effect.
     */
    @Deprecated
    public static void onResume(Activity activity) {
    }

    @Deprecated
    public static void onCreate(Activity activity) {
    }

    @Deprecated
    public static void onRestart(Activity activity) {
    }

    @Deprecated
    public static void onPause(Activity activity) {
    }

    @Deprecated
    public static void onStop(Activity activity) {
    }

    @Deprecated
    public static void onDestroy(Activity activity) {
    }

    @Deprecated
    public static void isDifferentActivity(Activity activity) {
    }


    /**
     * 设置Bugly监听器
     *
     * @param listener 上报监听回包
     */
    public static void setBuglyListener(BuglyListener listener) {
        try {
            YSDKDynamicUtil.invoke("setBuglyListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送配置请求
     */
    public static void sendConfigRequest() {
        try {
            // The catch is empty, so a failure here prints nothing, unlike every other method in
            // the class.
            YSDKDynamicUtil.invoke("sendConfigRequest");
        } catch (Exception e) {
        }
    }

    /**
     * 启动 YSDK
     */
    public static void start() {
        try {
            YSDKDynamicUtil.invoke("start");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取oaid
    public static String getOAID() {
        try {
            return (String) YSDKDynamicUtil.invoke("getOAID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportEvent(String eventId, HashMap<String, String> reportParams, boolean realTime) {
        try {
            // The map and the realTime flag are handed over as is, with no checks on eventId or
            // the entries.
            YSDKDynamicUtil.invoke("reportEvent", eventId, reportParams, realTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGameRoleInfo(String zoneId, String roleId,
                                          String roleName, String roleLevel,
                                          long createRoleTime, long lastLoginTime, long levelTime,
                                          HashMap<String, String> ext) {
        try {
            // The three long times are boxed and passed in the declared order, after the four
            // strings and before ext.
            YSDKDynamicUtil.invoke("reportGameRoleInfo", zoneId, roleId, roleName, roleLevel, createRoleTime, lastLoginTime, levelTime, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceModel() {
        try {
            return (String) YSDKDynamicUtil.invoke("getDeviceModel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void showDebugIcon(Activity activity) {
        try {
            YSDKDynamicUtil.invoke("showDebugIcon", activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void buyGoods(String zoneId, String tokenUrl, boolean isCanChange,
                                byte[] resData, String extra, PayListener listener) {
        try {
            // Token-URL purchase form: six arguments under "buyGoods", with isCanChange supplied
            // by the caller.
            YSDKDynamicUtil.invoke("buyGoods", zoneId, tokenUrl, isCanChange, resData, extra, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void buyGoods(String zoneId, String tokenUrl,
                                byte[] resData, String extra, PayListener listener) {
        try {
            // Boolean.FALSE fills the isCanChange slot, so this sends the same six-argument list
            // as the overload above with isCanChange false. For example, buyGoods("1", url, data,
            // "", l) forwards exactly what buyGoods("1", url, false, data, "", l) does.
            YSDKDynamicUtil.invoke("buyGoods", zoneId, tokenUrl, Boolean.FALSE, resData, extra, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置敏感权限开关状态
     *
     * @param isOpen 是否开启
     */
    public static void setSensitivePermissionSwitchStatus(boolean isOpen) {
        try {
            // The flag is boxed and forwarded. Any failure leaves only a printed trace, with
            // nothing returned to signal it.
            YSDKDynamicUtil.invoke("setSensitivePermissionSwitchStatus", isOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
