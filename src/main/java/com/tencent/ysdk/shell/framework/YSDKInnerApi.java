/*
 * Implements the SDK's public calls as static methods, each of which forwards to the context, a
 * module or a manager. init registers the modules and start begins a session, so most other calls
 * need both to have run first. Calls that go through user(), pay() or share() look their module up
 * by name in SdkContext on every call. Many entry points first call SdkTips.checkInitOrder with
 * their own name.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.AccountManager;
import com.tencent.ysdk.shell.AdManager;
import com.tencent.ysdk.shell.ConfigChecker;
import com.tencent.ysdk.shell.ConfigSwitch;
import com.tencent.ysdk.shell.DebugConfig;
import com.tencent.ysdk.shell.DeviceInfo;
import com.tencent.ysdk.shell.DeviceUtils;
import com.tencent.ysdk.shell.EnvUtil;
import com.tencent.ysdk.shell.ErrorReporter;
import com.tencent.ysdk.shell.FloatWindowManager;
import com.tencent.ysdk.shell.ImmersiveIconModule;
import com.tencent.ysdk.shell.CloudLoginManager;
import com.tencent.ysdk.shell.UserLoginManager;
import com.tencent.ysdk.shell.LoginUiController;
import com.tencent.ysdk.shell.LoginUiListener;
import com.tencent.ysdk.shell.ModuleFactory;
import com.tencent.ysdk.shell.ModuleInfo;
import com.tencent.ysdk.shell.MsgBoxModule;
import com.tencent.ysdk.shell.PayModule;
import com.tencent.ysdk.shell.RemoteConfig;
import com.tencent.ysdk.shell.SdkTips;
import com.tencent.ysdk.shell.SelfUpdateManager;
import com.tencent.ysdk.shell.ShareApi;
import com.tencent.ysdk.shell.ShareModuleImpl;
import com.tencent.ysdk.shell.StatReporter;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.UserModule;
import com.tencent.ysdk.shell.UserModuleApi;
import com.tencent.ysdk.shell.WakeUpTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's API as YSDKApi reaches it by name when no plugin is loaded: one static method per
 * name and argument list, each handing on to the part that does the work.
 */
public class YSDKInnerApi {
    /**
     * The retry count handed to WakeUpTask when start finds the app store installed.
     */
    private static final int WAKE_UP_RETRIES = 2;

    /**
     * SdkContext.init must come first, because the ConfigSwitch reads below need the settings it
     * loads.
     */
    public static void init() {
        SdkContext sdk = SdkContext.getInstance();
        // The application context comes from the init provider, so init needs no argument.
        sdk.init(YSDKInitProvider.getApplicationContext());
        // The accelerate module is added on every call. addModule keeps one entry per name, so a
        // repeat call replaces that entry and runs init again.
        sdk.addModule(ModuleFactory.createModule(new ModuleInfo("accelerate")));
        CloudLoginManager.getInstance().init();
        AdManager.getInstance().loadAd();
        // The user module, float window and message box are added together, and only when no user
        // module is registered yet, so a second init does not add them again.
        if (sdk.getModule("user") == null) {
            sdk.addModule(new UserModule());
            sdk.addModule(FloatWindowManager.getInstance());
            sdk.addModule(new MsgBoxModule());
            // The immersive icon module is added only when its switch is set, and that switch
            // defaults to off.
            if (ConfigSwitch.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
                sdk.addModule(new ImmersiveIconModule());
            }
        }
        if (sdk.getModule("pay") == null) {
            sdk.addModule(new PayModule());
        }
        // Share defaults to on. With the switch off, no share module exists and share() answers
        // null.
        if (sdk.getModule("share") == null && ConfigSwitch.getBoolean("YSDK_SHARE_SWITCH", true)) {
            sdk.addModule(new ShareModuleImpl());
        }
        // The test-environment tip shows regardless of the tips switch.
        if ("test".equals(EnvUtil.getEnv())) {
            SdkTips.showTestEnvTips(EnvUtil.getEnv());
        }
        // With YSDK_TIPS_SWITCH on, init also shows its warning and runs the configuration
        // self-check.
        if (sdk.isTipsEnabled()) {
            SdkTips.showInitWarning();
            ConfigChecker.selfCheck();
        }
    }

    public static void init(Boolean openNotification) {
        init();
    }

    /**
     * Marks the context started, opens a new session, requests the remote config and flushes
     * StatReporter, in that order.
     */
    public static void start() {
        SdkContext.getInstance().setStarted();
        SessionManager.startSession();
        RemoteConfig.getInstance().sendConfigRequest();
        StatReporter.flush();
        // The wake-up task runs on the TaskExecutor only when the app store app is installed.
        if (DeviceInfo.isYybInstalled()) {
            TaskExecutor.getInstance().execute(new WakeUpTask(WAKE_UP_RETRIES));
        }
        SelfUpdateManager.getInstance().checkOnStart();
    }

    public static void setSelfUpdateConfig(Boolean selfUpdate, Integer highApi, Integer belowApi) {
        SelfUpdateManager.getInstance().setConfig(selfUpdate, highApi, belowApi);
    }

    public static void setMainActivity(String mainActivity) {
        SdkContext.getInstance().setMainActivity(mainActivity);
    }

    public static String getVersion() {
        return SdkContext.getInstance().getSdkVersion();
    }

    public static String getChannelId() {
        return SdkContext.getInstance().getChannel();
    }

    public static String getOAID() {
        return DeviceUtils.getOaid();
    }

    public static String getDeviceModel() {
        return DeviceUtils.getModel();
    }

    public static void sendConfigRequest() {
        // The same request is also sent by start, so this call asks for the config again.
        SdkTips.checkInitOrder("sendConfigRequest");
        RemoteConfig.getInstance().sendConfigRequest();
    }

    public static void reportEvent(String eventId, HashMap<String, String> params, Boolean realTime) {
        SdkTips.checkInitOrder("reportEvent");
        // Custom events are reported with code 0 and an empty message; realTime is passed through
        // as given.
        StatReporter.report(eventId, 0, "", params, realTime);
    }

    public static void reportGameRoleInfo(String zoneId, String roleId, String roleName, String roleLevel,
                                          Long createRoleTime, Long lastLoginTime, Long levelTime,
                                          HashMap<String, String> ext) {
        SdkTips.checkInitOrder("reportGameRoleInfo");
        // ext goes in first so the fixed role keys overwrite it. For example, an ext entry
        // role_id=x is replaced by the roleId argument.
        Map<String, String> params = new HashMap<>();
        if (ext != null) {
            params.putAll(ext);
        }
        params.put("zone_id", zoneId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        // String.valueOf on a null Long gives the text "null".
        params.put("role_create_time", String.valueOf(createRoleTime));
        params.put("role_last_login_time", String.valueOf(lastLoginTime));
        params.put("role_level_time", String.valueOf(levelTime));
        StatReporter.report("YSDK_GAME_ROLE_INFO", 0, "", params, true);
    }

    public static void setBuglyListener(BuglyListener listener) {
        ErrorReporter.setBuglyListener(listener);
    }

    public static void setSensitivePermissionSwitchStatus(Boolean isOpen) {
        SdkContext.getInstance().setSensitivePermissionAllowed(isOpen);
    }

    public static void setNotchSupport(Boolean notchSupport) {
        SdkContext.getInstance().setNotchSupport(notchSupport);
        // The flag goes both to the context and to the float window manager, so both are set only
        // through this call.
        FloatWindowManager.getInstance().setNotchSupported(notchSupport);
    }

    public static Boolean isPlatformInstalled(ePlatform platform) {
        return SdkContext.getInstance().isPlatformInstalled(platform);
    }

    public static String getPlatformAppVersion(ePlatform platform) {
        return SdkContext.getInstance().getPlatformAppVersion(platform);
    }

    public static Boolean isCloudEnv() {
        return CloudLoginManager.getInstance().isCloudEnv();
    }

    /** The framework's error report (DynamicInnerApi). */
    public static void reportStatError(Map<String, String> params, Throwable throwable) {
        ErrorReporter.report(params, throwable);
    }

    /**
     * Casts to UserModuleApi, and the result is null until init has registered a user module.
     * Every caller below dereferences it directly.
     */
    private static UserModuleApi user() {
        return (UserModuleApi) SdkContext.getInstance().getModule("user");
    }

    public static void login(ePlatform platform) {
        SdkTips.checkInitOrder("login");
        user().login(platform);
    }

    public static void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        SdkTips.checkInitOrder("loginWithUi");
        user().loginWithUi(config, activity, callback);
    }

    public static UserLoginRet getLoginRecord() {
        return user().getLoginRecord();
    }

    /**
     * Fills the caller's object from UserLoginManager rather than from the user module, and
     * answers what fillLoginRet answers.
     */
    public static Integer getLoginRecord(UserLoginRet ret) {
        return UserLoginManager.getInstance().fillLoginRet(ret);
    }

    public static void autoLogin() {
        user().autoLogin();
    }

    /** Logs out; with showLogin the login UI in use shows again. */
    public static Boolean switchUser(Boolean showLogin) {
        // Logout runs first. The login UI is shown again only when showLogin is true and a login
        // UI listener is registered, and the answer is always true.
        user().logout();
        LoginUiListener loginUi = YSDKLoginManager.getInstance().getLoginUiListener();
        if (showLogin && loginUi != null) {
            ((LoginUiController) loginUi).showLoginUi();
        }
        return true;
    }

    public static void logout() {
        user().logout();
    }

    public static void setUserListener(UserListener listener) {
        user().setUserListener(listener);
    }

    /**
     * Both read the user module's current login record each time, so they reflect the latest
     * login.
     */
    public static String getPf() {
        return user().getLoginRecord().pf;
    }

    public static String getPfKey() {
        return user().getLoginRecord().pf_key;
    }

    public static Boolean isVisitorState() {
        // Visitor state comes from AccountManager, not from the login record.
        return AccountManager.getInstance().isVisitor();
    }

    public static String getRegisterChannelId() {
        return user().getRegChannel();
    }

    public static void queryUserInfo(ePlatform platform) {
        user().queryUserInfo(platform, null);
    }

    public static void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        user().queryUserInfo(platform, listener);
    }

    /**
     * The user module always gets the result; the share module gets it too when one is registered.
     */
    public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
        user().onActivityResult(requestCode, resultCode, data);
        if (share() != null) {
            share().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The share module; null while the share switch is off or before init. */
    private static ShareApi share() {
        return (ShareApi) SdkContext.getInstance().getModule("share");
    }

    /**
     * Does nothing when no share module is registered.
     */
    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        if (share() != null) {
            share().setScreenCapturer(capturer);
        }
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        // The anti-addiction calls all go to the AccountManager singleton, not to a module, so
        // they work whether or not the user module exists.
        AccountManager.getInstance().setAntiAddictListener(listener);
    }

    public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AccountManager.getInstance().setRegisterWindowCloseListener(listener);
    }

    public static void setAntiAddictLogEnable(Boolean enabled) {
        AccountManager.getInstance().setAntiAddictLogEnable(enabled);
    }

    public static Boolean setAntiAddictGameStart() {
        return AccountManager.getInstance().setAntiAddictGameStart();
    }

    public static Boolean setAntiAddictGameEnd() {
        return AccountManager.getInstance().setAntiAddictGameEnd();
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, Long executeTime) {
        AccountManager.getInstance().reportAntiAddictExecute(ret, executeTime);
    }

    public static void queryCertification(QueryCertificationCallback callback) {
        AccountManager.getInstance().queryCertification(callback);
    }

    public static void showDebugIcon(Activity activity) {
        DebugConfig.getInstance().showDebugIcon(activity);
    }

    private static PayModule pay() {
        return (PayModule) SdkContext.getInstance().getModule("pay");
    }

    public static void recharge(String zoneId, String saveValue, Boolean isCanChange, Boolean isOpenMonth,
                                byte[] resData, String extras, PayListener listener) {
        SdkTips.checkInitOrder("recharge");
        pay().recharge(zoneId, saveValue, isCanChange, resData, extras, listener);
    }

    public static void recharge(String zoneId, String saveValue, Boolean isCanChange, byte[] resData,
                                String extras, PayListener listener) {
        recharge(zoneId, saveValue, isCanChange, false, resData, extras, listener);
    }

    public static void buyGoods(String openId, PayItem payItem, String pf, byte[] pfKey, Boolean acctType,
                                String sessionId, String zoneId, PayListener listener) {
        // This overload hands pf, pfKey and the session id to the pay module as given.
        SdkTips.checkInitOrder("buyGoods");
        pay().buyGoods(openId, payItem, pf, pfKey, acctType, sessionId, zoneId, listener);
    }

    public static void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        // Unpacks the parameter object into the six-argument overload below, so the same
        // init-order check runs.
        buyGoods(para.zoneId, para.tokenUrl, para.isCanChange, para.resData, para.extra, listener);
    }

    public static void buyGoods(String zoneId, String tokenUrl, Boolean isCanChange, byte[] resData, String extra,
                                PayListener listener) {
        SdkTips.checkInitOrder("buyGoods");
        pay().buyGoods(zoneId, tokenUrl, isCanChange, resData, extra, listener);
    }

    /**
     * Answers whatever the pay module computes, with no init-order check.
     */
    public static String getPayProductId(Boolean acctType, PayItem payItem, String openId, String sessionId) {
        return pay().getPayProductId(acctType, payItem, openId, sessionId);
    }
}
