/*
 * Runs login inside a cloud-game environment. The public login entry points post a message code to
 * one of two handlers on SDK loopers, and either handler runs loginAsync, which passes the current
 * LoginParams and loginCallback to a LoginDispatcher. loginCallback turns the outcome into a
 * FreeLoginResult, stores it as the login record, forwards a UserLoginRet to the registered
 * UserListener and reports an event. The constructor registers cgEvent with CgSdk and initializes
 * it; cgInitSucceeded then gates sendGameEvent and loginWith. Cloud identifiers are read from
 * system properties and cached in fields, and an empty string is returned on failure.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloudLoginModule extends BaseModule implements LoginModule, CloudEnvironment {

    /**
     * Starts as a default instance, so loginAsync's null branch is reached only if setLoginParams
     * or launch stores null.
     */
    private LoginParams loginParams = new LoginParams();
    private Handler backgroundHandler;
    private Handler loginHandler;
    /**
     * Built from the current params and rebuilt each time the params are replaced, under the
     * class-level lock; loginCallback checks isValid on it before accepting a success.
     */
    private LoginState loginState = new LoginState(loginParams);
    /**
     * Set only after register, the init attempt and the init-result event have all run without
     * throwing. If register throws, it stays false and a later initCgSdkIfNeeded call tries again.
     */
    private AtomicBoolean cgRegistered = new AtomicBoolean(false);
    /**
     * Holds the outcome of CgSdk init, kept apart from cgRegistered because registration can
     * succeed while init fails.
     */
    private AtomicBoolean cgInitSucceeded = new AtomicBoolean(false);
    /**
     * A single thread, so client commands from onClientEvent run one at a time in the order they
     * arrived, away from the thread that delivered the event.
     */
    private Executor cgExecutor = Executors.newSingleThreadExecutor();
    /**
     * This field and the four after it are lazy caches; an empty value counts as not cached, so
     * the property is read again on the next call.
     */
    private String platformId;
    private String openId;
    private String offerId;
    private String linkId;
    private String bizId;

    protected CgSdkEvent cgEvent = new CgSdkEvent() {
        @Override
        public void onClientEvent(final String message) {
            Logger.info("YSDK_CG_LOGIN", "onClientEvent event is null " + (message == null));
            try {
                // A message that is not valid JSON throws here and is only logged; no command is
                // created or run.
                final JSONObject event = new JSONObject(message);
                // optString yields an empty string for a missing "event" or "params" key, so the
                // factory still gets non-null arguments.
                final CGCommand command = CGClientCommandFactory.createCommand(event.optString("event"), event.optString("params"));
                // Only the execution is deferred; parsing and command creation already happened on
                // the calling thread.
                cgExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        command.execute();
                    }
                });

            } catch (Exception e) {
                Logger.error("YSDK_CG_LOGIN", e.getMessage());
            }
        }

        @Override
        public void onCloudInfo(CloudInfo cloudInfo) {
            Logger.info("YSDK_CG_LOGIN", "onCloudInfo cloudInfo is null " + (cloudInfo == null));
            if (cloudInfo == null) {
                return;
            }
            String deviceId = cloudInfo.deviceId;
            String identity = cloudInfo.identity;
            Logger.info("YSDK_CG_LOGIN", "onDeviceInfo: " + ("deviceId= " + deviceId + "identity= " + identity));
        }

        @Override
        public void onDeviceInfo(DeviceInfo info) {
            Logger.info("YSDK_CG_LOGIN", "onDeviceInfo deviceInfo is null " + (info == null));
            if (info == null) {
                return;
            }
            String qimei = info.qimei;
            String imei = info.imei;
            String type = info.type;
            String uevent = info.uevent;
            String extra = info.extra;
            Logger.info("YSDK_CG_LOGIN", "onDeviceInfo: " + ("qimei= " + qimei + "imei= " + imei + "type= " + type + "uevent= " + uevent + "extra= " + extra));
        }
    };

    /**
     * Passed to the dispatcher by loginAsync; every outcome ends in notifyGameLoginResult.
     */
    final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSucc(LoginInfo info) {
            Logger.error("onLoginSucc loginMode= " + info.getLoginMode() + " , cgInfo= " + info.getCgInfo().toString());
            // Marked before the validity check, so the invalid-state path below goes through
            // onLoginFail, which marks it again.
            loginState.markLoggedIn(true);
            if (!loginState.isValid()) {
                // A success with invalid state is turned into a failure with flag 103102, and the
                // success data is dropped.
                onLoginFail(103102, "cgInfo is invalid");
                return;
            }

            // Three cases by login mode. Free-login builds the result from LoginInfo, notifies and
            // reports with the LoginInfo timestamp. Platform free-login notifies a made-up success
            // with ret 0 and flag 0 and reports nothing. Any other mode fails with flag 8004.
            if (PlatformUtils.isFreeLoginMode(loginParams.getLoginMode())) {
                FreeLoginResult freeLoginRet = FreeLoginResult.fromLoginInfo(info);
                Logger.info("YSDK_CG_LOGIN", "freeLoginRet= " + freeLoginRet.toString());
                notifyGameLoginResult(freeLoginRet);
                reportFreeLoginEvent(freeLoginRet, info.getTimestamp());
            } else if (PlatformUtils.isPlatformFreeLoginMode(loginParams.getLoginMode())) {
                FreeLoginResult freeLoginRet = new FreeLoginResult();
                freeLoginRet.ret = 0;
                freeLoginRet.flag = 0;
                freeLoginRet.msg = "platform free login succ!";
                notifyGameLoginResult(freeLoginRet);
            } else {
                String msg = "not support this login mode " + loginParams.getLoginMode();
                Logger.error("YSDK_CG_LOGIN", msg);
                // onLoginFail already notifies and reports with the current time, so this mode
                // produces a second report below, carrying ret -1 and the LoginInfo timestamp.
                onLoginFail(8004, msg);
                FreeLoginResult ret = new FreeLoginResult();
                ret.ret = -1;
                ret.flag = 8004;
                reportFreeLoginEvent(ret, info.getTimestamp());
            }
        }


        @Override
        public void onLoginFail(int flag, String msg) {
            loginState.markLoggedIn(true);
            FreeLoginResult result = new FreeLoginResult();
            result.ret = -1;
            result.flag = flag;
            result.msg = msg;
            notifyGameLoginResult(result);
            Map<String, String> map = new HashMap<String, String>();
            map.put("isCloudEnv", "1");
            ErrorReporter.reportEvent("YSDK_User_Login_LocalLogin_FREELOGIN", result.ret, "login fail", ePlatform.FreeLogin.val(), result.open_id, map, System.currentTimeMillis(), true, LoginEventType.Default, "");
        }
    };

    private UserLoginRet loginRet;
    private UserListener userListener;

    private CgLoginStrategy cgLoginStrategy;

    /**
     * Handlers are bound to looper 0 (foreground) and looper 1 (background) from SdkContext. CgSdk
     * registration and init run synchronously here, so cgInitSucceeded is settled once the
     * constructor returns, unless registration threw.
     */
    public CloudLoginModule() {
        super.init();
        moduleName = "user_cloud";
        Logger.info("FreeLoginUserModule init start");
        Looper loginLooper = SdkContext.getInstance().getLooper(0);
        loginHandler = new ForegroundLoginHandler(loginLooper);
        Looper backgroundLooper = SdkContext.getInstance().getLooper(1);
        backgroundHandler = new BackgroundLoginHandler(backgroundLooper);
        initCgSdkIfNeeded();
        Logger.info("FreeLoginUserModule init finish");
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.info("YSDK", "Free login getLoginRecord");
        if (loginRet == null) {
            loginRet = new UserLoginRet();
            loginRet.platform = ePlatform.FreeLogin.val();
        }
        return loginRet;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        Logger.warn("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.warn("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet record) {
        Logger.warn("YSDK_DOCTOR", "Free login don't support loginWithCloudRecord!");
    }

    @Override
    public void loginWithLocalRecord(boolean auth) {
        Logger.info("YSDK_LOGIN", "Free login loginWithLocalRecord");
        Message loginArgsMsg = new Message();
        loginArgsMsg.what = 1;
        loginHandler.sendMessage(loginArgsMsg);

    }

    @Override
    public void loginInBackground() {
        Logger.info("YSDK_LOGIN", "Free login OK-login");
        Message loginMsg = new Message();
        loginMsg.what = 2;
        backgroundHandler.sendMessage(loginMsg);
    }

    @Override
    public void login() {
        Logger.info("YSDK_LOGIN", "Free login OK-login");
        Message loginArgsMsg = new Message();
        loginArgsMsg.what = 1;
        loginHandler.sendMessage(loginArgsMsg);
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.warn("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    @Override
    public Object getPlatformObject() {
        Logger.warn("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public void setLoginParams(LoginParams params) {
        this.loginParams = params;
        synchronized (CloudLoginModule.class) {
            loginState = new LoginState(params);
        }
    }

    @Override//launch 时调用
    public void launch(LoginParams params) {
        this.loginParams = params;
        synchronized (CloudLoginModule.class) {
            loginState = new LoginState(params);
        }
        Logger.error("launch cgInfo= " + params.toString());
        login();
    }

    @Override
    public void logout() {
        Logger.info("YSDK", "Free logout!");
        loginRet = null;
        synchronized (CloudLoginModule.class) {
            loginState.clear(true);
        }

    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener relationListener) {
        Logger.warn("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        if (null != relationListener) {
            relationListener.OnRelationNotify(null);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + (data != null ? data.toString() : "null"));
        return false;
    }

    public void initCgSdkIfNeeded() {
        Logger.info("initCGSdk");
        // Skips only after a registration completed without throwing, so a thrown registration is
        // retried on the next call.
        if (cgRegistered.get()) {
            Logger.error("cgsdk had init");
            return;
        }
        registerCgEvent();
    }

    /**
     * 是否是云游戏的环境
     *
     * @return true 代表在云游戏环境
     */
    @Override
    public boolean isCloudEnv() {
        // Any linkage error or exception gives false, so callers never see a throw from here.
        try {
            return CgSdk.getInstance().isCloudGameEnv();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            return false;
        }
    }

    /**
     * 发送游戏相关事件给CgSdk
     */
    @Override
    public void sendGameEvent(String paramsData) {
        Logger.info("sendGameEvent");
        try {
            // Also skips when registration never completed, because cgInitSucceeded is then still
            // false.
            if (!cgInitSucceeded.get()) {
                Logger.error("YSDK_CG_LOGIN", "cgSdk init fail");
                return;
            }
            CgSdk.getInstance().sendGameEvent(paramsData);
            Logger.info("sendGameEvent finish");
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            Logger.error("sendGameEvent " + e.getMessage());
        }
    }

    /**
     * 登录方式是否支持该平台登录
     *
     * @return true 代表支持，false不支持
     */
    @Override
    public boolean loginWith(ePlatform platform) {
        // Maps ePlatform.QQ to "qq", WX to "wechat" and Phone to "phone". Any other platform
        // notifies the listener with a ret -1, flag 8002 failure and returns false without
        // touching CgSdk.
        Logger.info("YSDK_CG_LOGIN", "loginWith " + platform.pfStr());
        String appPlatform;
        if (platform == ePlatform.QQ) {
            appPlatform = "qq";
        } else if (platform == ePlatform.WX) {
            appPlatform = "wechat";
        } else if (platform == ePlatform.Phone) {
            appPlatform = "phone";
        } else {
            FreeLoginResult ret = new FreeLoginResult();
            ret.ret = -1;
            ret.flag = 8002;
            ret.msg = "暂不支持此" + platform.pfStr() + "类型的平台登录";
            notifyGameLoginResult(ret);
            return false;
        }

        try {
            // Unlike the unsupported-platform case, this failure is only logged; the game listener
            // is not notified.
            if (!cgInitSucceeded.get()) {
                Logger.error("YSDK_CG_LOGIN", "loginWith but cgSdk not init succ");
                return false;
            }
            // Created lazily and then reused by every later call.
            if (cgLoginStrategy == null) {
                cgLoginStrategy = new CgLoginStrategy();
            }
            boolean isSupport = cgLoginStrategy.login(appPlatform);

            Logger.info("YSDK_CG_LOGIN", "loginWith finish isSupportCgLogin= " + isSupport);
            return isSupport;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            Logger.warn("loginWith " + e.getMessage());
            return false;
        }
    }

    @Override
    public String getCloudChannelId() {
        try {
            // Returns an empty string outside a cloud-game environment or when CgSdk cannot be
            // reached.
            CgSdk cgSdk = CgSdk.getInstance();
            if (cgSdk == null || !cgSdk.isCloudGameEnv()) {
                return "";
            }
            return getCloudChannelIdInner();
        } catch (Exception | UnsatisfiedLinkError e) {

        }
        return "";
    }

    @Override
    public String getCloudPlatformId() {
        try {
            if (!CgSdk.getInstance().isCloudGameEnv()) {
                return "";
            }
            return getCloudPlatformIdInner();
        } catch (Exception | UnsatisfiedLinkError e) {

        }
        return "";
    }

    @Override
    public String getClientOpenId() {
        Logger.info("YSDK_CG_LOGIN", "getClientOpenId");
        // Returns the cached value if it is non-empty. Otherwise it reads "javaprop.client_openid"
        // with an empty default and stores the result, even when it is empty.
        if (!TextUtils.isEmpty(openId)) {
            return openId;
        }
        try {
            openId = getSystemProperty("javaprop.client_openid", "");
            Logger.info("YSDK_CG_LOGIN", "clientOpenId= " + openId);
            return openId == null ? "" : openId;
        } catch (Exception e) {

        }
        return "";
    }

    @Override
    public String getClientOfferId() {
        Logger.info("YSDK_CG_LOGIN", "getClientOfferId");
        if (!TextUtils.isEmpty(offerId)) {
            return offerId;
        }
        try {
            // Same cache-then-read pattern as getClientOpenId, using the "javaprop.client_offerid"
            // key.
            offerId = getSystemProperty("javaprop.client_offerid", "");
            Logger.info("YSDK_CG_LOGIN", "clientOfferId= " + offerId);
            return offerId == null ? "" : offerId;
        } catch (Exception e) {

        }
        return "";
    }

    @Override
    public String getCloudBizId() {
        Logger.info("YSDK_CG_LOGIN", "getCloudBizId");
        if (!TextUtils.isEmpty(bizId)) {
            return bizId;
        }
        try {
            // Same pattern, using the "javaprop.gamematrix.bizid" key.
            bizId = getSystemProperty("javaprop.gamematrix.bizid", "");
            Logger.info("YSDK_CG_LOGIN", "getCloudBizId= " + bizId);
            return bizId == null ? "" : bizId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取本环境支持的登录方式
     */
    @Override
    public int getSupportLoginPlatforms() {
        // Not cached. A missing property gives "", which fails to parse, so the result is 0; a
        // property of "3" gives 3.
        String loginPlatformsStr = getSystemProperty("javaprop.ysdk.loginplatforms", "");
        int loginPlatforms = 0;
        try {
            loginPlatforms = Integer.parseInt(loginPlatformsStr);
        } catch (Exception e) {
            Logger.error("YSDK_CG_LOGIN", "getLoginPlatforms fail " + e.getMessage());
        }
        Logger.info("YSDK_CG_LOGIN", "getLoginPlatforms loginPlatforms " + loginPlatforms);
        return loginPlatforms;
    }

    @Override
    public String getLinkId() {
        // A cached value is returned without checking the environment; the property is read only
        // when running in a cloud-game environment.
        if (!TextUtils.isEmpty(linkId)) {
            return linkId;
        }
        try {
            if (!CgSdk.getInstance().isCloudGameEnv()) {
                return "";
            }
            linkId = getSystemProperty("javaprop.linkid", "");
            return linkId == null ? "" : linkId;
        } catch (Exception | UnsatisfiedLinkError e) {

        }
        return "";
    }

    @Override
    public boolean canUseH5Pay() {
        // Defaults to "true" when the property is absent. The comparison is exact, so "TRUE" or
        // "1" disables H5 pay.
        String canUseH5Pay = getSystemProperty("javaprop.ysdk.canuseh5pay", "true");
        Logger.info("YSDK_CG_LOGIN", "canUseH5Pay= " + canUseH5Pay);
        if ("true".equals(canUseH5Pay)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads with System.getProperty; a missing key returns null, which becomes an empty string.
     */
    private String getCloudChannelIdInner() {
        String cloudChannelId;
        try {
            cloudChannelId = System.getProperty("vendor.ysdk.channel");
            Logger.info("YSDK_CG_LOGIN", "cloudChannelId= " + cloudChannelId);
        } catch (Exception e) {
            Logger.error("YSDK_CG_LOGIN", "getCloudChannelIdInner exception " + e.getMessage());
            return "";
        }
        return cloudChannelId == null ? "" : cloudChannelId;
    }

    /**
     * Reached only after getCloudPlatformId has confirmed the cloud environment; same cache
     * pattern, using the "javaprop.platformid" key.
     */
    private String getCloudPlatformIdInner() {
        Logger.info("YSDK_CG_LOGIN", "getCloudPlatformIdInner");
        if (!TextUtils.isEmpty(platformId)) {
            return platformId;
        }
        try {
            platformId = getSystemProperty("javaprop.platformid", "");
            Logger.info("YSDK_CG_LOGIN", "platformId= " + platformId);
            return platformId == null ? "" : platformId;
        } catch (Exception e) {
        }
        return "";
    }

    private class BackgroundLoginHandler extends Handler {
        public BackgroundLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message loginMsg) {
            // Only code 2 triggers a login; other codes are ignored.
            switch (loginMsg.what) {
                case 2:
                    Logger.info("YSDK_LOGIN", "loginAsync in bg");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private class ForegroundLoginHandler extends Handler {
        public ForegroundLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message loginMsg) {
            // Only code 1 triggers a login; other codes are ignored.
            switch (loginMsg.what) {
                case 1:
                    Logger.info("YSDK_LOGIN", "loginAsync");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }

    }

    private void loginAsync() {
        Logger.info("free login OK-loginAsync");
        Map<String, String> extras = new HashMap<>();
        ePlatform platform;
        // The field is copied once, so a concurrent setLoginParams cannot swap the params partway
        // through this call.
        LoginParams loginParams = this.loginParams;
        if (loginParams == null) {
            String msg = "cgInfo is null";
            Logger.error("YSDK_LOGIN", msg);
            FreeLoginResult ret = new FreeLoginResult();
            // The missing-params case is notified with ret 1 and flag 103102, not through
            // loginCallback, and nothing is reported.
            ret.ret = 1;
            ret.flag = 103102;
            ret.msg = msg;
            notifyGameLoginResult(ret);
            return;
        } else {
            extras.put("cloudLoginMode", String.valueOf(loginParams.getLoginMode()));
            platform = loginParams.getPlatform();
        }
        // The dispatcher is chosen by login mode, and its outcome comes back through
        // loginCallback.
        LoginDispatcher.forMode(loginParams.getLoginMode()).login(loginParams, loginCallback);
        // The stat is reported only for a free-login mode.
        if (PlatformUtils.isFreeLoginMode(loginParams.getLoginMode())) {
            LoginEntryReporter.report(0, "1", platform);
        }
    }

    private void registerCgEvent() {
        Logger.info("YSDK_CG_LOGIN", "registerCgEvent");
        // Order is register, init, record the init outcome, mark registered, then send the
        // init-result event. A failed init still sets cgRegistered, so init is never retried, and
        // the event is still sent.
        try {
            CgSdk.getInstance().register(cgEvent);
            boolean initSucceeded = initCgSdk();
            cgInitSucceeded.set(initSucceeded);
            cgRegistered.set(true);
            sendYsdkCgInitResultRemoteEvent();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            Logger.error("registerCgEvent " + e.getMessage());
        }
    }

    private boolean initCgSdk() {
        // Locks on this instance for the init call; any error or exception is logged and gives
        // false.
        synchronized (this) {
            try {
                CgSdk.getInstance().init();
            } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
                Logger.error("initCgSdk " + e.getMessage());
                return false;
            }
            return true;
        }
    }

    private void sendYsdkCgInitResultRemoteEvent() {
        Logger.info("YSDK_CG_LOGIN", "sendYsdkCgInitResultRemoteEvent");
        try {
            // Sends the app id and the loaded plugin version straight to CgSdk, without the
            // cgInitSucceeded check that sendGameEvent applies.
            GameEvent gameEvent = new CgInitResultEvent.Builder().setAppId(SdkContext.getInstance().getAppId())
                    .setPluginVersion(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())).build();
            CgSdk.getInstance().sendGameEvent(gameEvent.toJson());
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            Logger.error("registerCgEvent " + e.getMessage());
        }
    }

    private static String getSystemProperty(String key, String defValue) {

        try {
            // Reads android.os.SystemProperties.get(key, def) by reflection. Because the method is
            // static, the receiver passed to invoke is ignored. Any failure logs and returns
            // defValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) (c.getMethod("get", String.class, String.class).invoke(c, key, defValue));
        } catch (Exception e) {
            Logger.error("YSDK_CG_LOGIN", "getSysProperty fail " + e.getMessage());
            e.printStackTrace();
            return defValue;
        }
    }

    private void notifyGameLoginResult(FreeLoginResult freeLoginRet) {
        FreeLoginResult ret = freeLoginRet;
        // A null result is replaced by a placeholder failure with ret 1 and flag 3104, so the
        // listener always gets a result.
        if (null == ret) {
            ret = new FreeLoginResult();
            ret.ret = 1;
            ret.flag = 3104;
            ret.msg = "notify game login ret is null";
        }
        // The result is stored as the login record before it is copied into a new UserLoginRet for
        // the listener.
        ret.setLoginType(0);
        loginRet = ret;
        UserLoginRet userRet = new UserLoginRet();
        userRet.copy(loginRet);
        userRet.platform = ret.platform;
        int type = 1;
        // The token of type 6 gets type 3 when the platform is WX and type 1 for any other
        // platform.
        if (userRet.platform == ePlatform.WX.val()) {
            type = 3;
        }
        userRet.getTokenByType(6).type = type;
        // With no listener set, the result is only kept as the login record.
        if (null != userListener) {
            userListener.OnLoginNotify(userRet);
        }
    }


    /**
     * Static and independent of instance state. Extras are filled in order, so if one getter
     * throws, the remaining extras are skipped but the event is still reported, using flag rather
     * than ret as its code.
     */
    public static void reportFreeLoginEvent(FreeLoginResult freeLoginRet, long timestamp) {
        Logger.info("reportFreeLoginEvent");
        Map<String, String> extras = new HashMap<String, String>();
        try {
            extras.put("isCloudEnv", "1");
            extras.put("isFirst", String.valueOf(freeLoginRet.getUserType()));
            extras.put("channel", SdkContext.getInstance().getChannel());
            extras.put("regChannel", freeLoginRet.getRegChannel());
            extras.put("offerid", SdkContext.getInstance().getOfferId());
        } catch (Exception e) {
            Logger.info("sandbox", e);
        }
        ErrorReporter.reportEvent("YSDK_User_Login_LocalLogin_FREELOGIN", freeLoginRet.flag, freeLoginRet.msg, ePlatform.FreeLogin.val(), freeLoginRet.open_id, extras, timestamp, true);
    }
}
