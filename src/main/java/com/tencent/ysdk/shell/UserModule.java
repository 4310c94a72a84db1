/*
 * Collects login, wakeup and relation results from the QQ, WX, phone, guest and cloud login
 * sources and delivers them to one game-facing listener. Each per-source listener maps that
 * source's flag into a shared set of codes, updates loginPlatform and the "YSDKAutoLogin" task,
 * then calls notifyLoginResult or a send method. Those methods post a Message to UserHandler,
 * which calls the notify*Async method that picks innerLoginListener, userListener or
 * UserNativeListener. init must run first, because it creates the handler every post depends on.
 * handleIntent records a wakeup login type that onResume later reads and resets.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.UserInfoCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * loginPlatform is the state shared by most paths. init, login, the listener callbacks and
 * notifyLoginResult write it. loginWithLocalRecord, getLoginRecord and checkLoginRecord read it to
 * choose which source to query.
 */
public class UserModule extends BaseModule implements UserModuleApi {

    /**
     * Message.what codes that UserHandler.handleMessage switches on. Each code fixes the type that
     * msg.obj is cast to.
     */
    private static final int MSG_LOGIN = 1;
    private static final int MSG_WAKEUP = 2;
    private static final int MSG_RELATION = 3;

    /**
     * Starts as None. notifyLoginResult overwrites it with the platform carried by every non-null
     * result.
     */
    private ePlatform loginPlatform = ePlatform.None;
    /**
     * Only handleIntent writes this, from the WakeupRet it receives. loginWithRecord and
     * checkLoginRecord read it.
     */
    private ePlatform wakeupPlatform = ePlatform.None;
    /**
     * Both writers assign only while this is null, so the first value stored stays until the
     * module is recreated.
     */
    private ePlatform cachedPlatform = null;

    private UserListener userListener = null;
    /**
     * Set by loginWithUi. While it is non-null, notifyLoginAsync sends login results here and not
     * to userListener.
     */
    private InnerLoginNotifyListener innerLoginListener;

    /**
     * Null until init runs. Every send path calls handler.sendMessage without a null check.
     */
    private UserHandler handler = null;

    /**
     * handleIntent and handleWakeupLogin set this, and onResume reads it. Only 103002 makes
     * onResume call loginWithRecord, and onResume then resets it to 103004.
     */
    private int loginType = 103001;
    /**
     * Keeps autoLoginByYsdk from calling YSDKApi.autoLogin more than once.
     */
    private boolean autoLoginDone = false;

    /**
     * When present with isAutoLogin() false, autoLoginByYsdk skips the automatic login.
     */
    private YsdkLoginConfig loginConfig;

    public UserModule() {
        moduleName = "user";
    }

    /**
     * Runs on the looper returned by SdkContext.getLooper(0), so the notify*Async callbacks run on
     * that looper's thread and not on the thread that posted. Unknown what codes fall through the
     * switch and are ignored.
     */
    protected class UserHandler extends Handler {

        public UserHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOGIN:
                UserLoginRet loginRet = (UserLoginRet) msg.obj;
                notifyLoginAsync(loginRet);
                break;

            case MSG_WAKEUP:
                WakeupRet wakeupRet = (WakeupRet) msg.obj;
                notifyWakeupAsync(wakeupRet);
                break;

            case MSG_RELATION:
                UserRelationRet relationRet = (UserRelationRet) msg.obj;
                notifyRelationAsync(relationRet);
                break;
            }
        }
    }

    /**
     * Receives results from the QQ source. A success records QQ and queues an AutoLoginTask, while
     * any other flag removes the "YSDKAutoLogin" task. The result is then forwarded to the game,
     * the status reporter and PlatformPolicy.
     */
    protected class QqUserListener implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            Logger.info("YSDK.UserModule", "OnLoginNotify qq ret:" + loginRet.flag);
            // The flag is rewritten in place, so every later consumer sees the mapped code. For
            // example, 101002 becomes 3100 and an unlisted 1003 becomes 1002.
            loginRet.flag = mapQQFlag(loginRet.flag);
            if (loginRet.flag == 0) {
                loginPlatform = ePlatform.QQ;
                TaskManager.getInstance().addTask(new AutoLoginTask());
            } else {
                TaskManager.getInstance().removeTask("YSDKAutoLogin");
            }
            notifyLoginResult(loginRet);
            LoginStatusReporter.getInstance().report(loginRet);
            PlatformPolicy.getInstance().onLoginResult(loginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            // Any flag other than 0 or 3201 reaches the game as -1.
            relationRet.flag = mapRelationFlag(relationRet.flag);
            sendRelationMessage(relationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            sendWakeupMessage(wakeupRet);
        }
    }

    /**
     * The checks run in order: a success code gives 0, a pass-through code is returned unchanged,
     * a retry code gives 3100, and anything else gives 2004. For example, 102002 gives 0, 3103
     * stays 3103 and 7 gives 2004.
     */
    int mapWXFlag(int flag) {
        if (isSuccessFlag(flag)) {
            return 0;
        }
        if (isPassThroughFlag(flag)) {
            return flag;
        }
        if (isRetryLoginFlag(flag)) {
            return 3100;
        }
        return 2004;
    }

    private boolean isSuccessFlag(int flag) {
        return flag == 0 || flag == 102001 || flag == 102002;
    }

    private boolean isPassThroughFlag(int flag) {
        return flag == 2000 || flag == 2001 || flag == 2002 || flag == 2003 || flag == 3101
                || flag == 3103;
    }

    private boolean isRetryLoginFlag(int flag) {
        return flag == 102003 || flag == 3100;
    }

    /**
     * Follows the same pattern as QqUserListener but maps with mapWXFlag and records WX on
     * success.
     */
    protected class WxUserListener implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            Logger.info("YSDK.UserModule", "OnLoginNotify wx ret:" + loginRet.flag);
            loginRet.flag = mapWXFlag(loginRet.flag);
            if (loginRet.flag == 0) {
                loginPlatform = ePlatform.WX;
                TaskManager.getInstance().addTask(new AutoLoginTask());
            } else {
                TaskManager.getInstance().removeTask("YSDKAutoLogin");
            }
            notifyLoginResult(loginRet);
            LoginStatusReporter.getInstance().report(loginRet);
            PlatformPolicy.getInstance().onLoginResult(loginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            relationRet.flag = mapRelationFlag(relationRet.flag);
            sendRelationMessage(relationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            sendWakeupMessage(wakeupRet);
        }
    }

    /**
     * Unlike the QQ and WX listeners, this one does not call PlatformPolicy. Its relation results
     * are posted with their flags left unmapped.
     */
    protected class PhoneUserListener implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            Logger.info("YSDK.UserModule", "OnLoginNotify phone ret:" + ret.flag);

            // For example, 104009 becomes 3100, 9004 is kept, and an unlisted 9002 becomes 9000.
            ret.flag = mapPhoneFlag(ret.flag);

            if (ret.flag == 0) {
                loginPlatform = ePlatform.Phone;
                TaskManager.getInstance().addTask(new AutoLoginTask());
            } else {
                TaskManager.getInstance().removeTask("YSDKAutoLogin");
            }
            notifyLoginResult(ret);
            LoginStatusReporter.getInstance().report(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            sendRelationMessage(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            sendWakeupMessage(ret);
        }
    }

    /**
     * The auto-login task is removed whatever the outcome, so a guest success never queues an
     * AutoLoginTask. Guest results are also not sent to LoginStatusReporter.
     */
    protected class GuestUserListener implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            Logger.info("YSDK.UserModule", "OnLoginNotify guest ret:" + loginRet.flag);
            loginRet.flag = mapGuestFlag(loginRet.flag);
            if (loginRet.flag == 0) {
                loginPlatform = ePlatform.Guest;
            }
            TaskManager.getInstance().removeTask("YSDKAutoLogin");
            notifyLoginResult(loginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            relationRet.flag = mapRelationFlag(relationRet.flag);
            sendRelationMessage(relationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            sendWakeupMessage(wakeupRet);
        }
    }

    /**
     * Does not set loginPlatform itself. The platform comes only from loginRet.platform inside
     * notifyLoginResult.
     */
    protected class CloudUserListener implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            // Only 0 and 3100 pass through. Every other cloud flag becomes 3104.
            loginRet.flag = mapCloudFlag(loginRet.flag);
            Logger.info("YSDK_LOGIN", "UserModule#OnLoginNotify>>>flag:" + loginRet.flag);
            TaskManager.getInstance().removeTask("YSDKAutoLogin");
            notifyLoginResult(loginRet);
            LoginStatusReporter.getInstance().report(loginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            relationRet.flag = mapRelationFlag(relationRet.flag);
            sendRelationMessage(relationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            sendWakeupMessage(wakeupRet);
        }
    }

    @Override
    public void init() {
        super.init();
        Logger.debug("YSDK.UserModule", "UserModule init start");
        // The handler is created before any listener is registered, because each listener's
        // callbacks end in handler.sendMessage.
        Looper loop = SdkContext.getInstance().getLooper(0);
        handler = new UserHandler(loop);

        QQSdkHolder.getInstance().setUserListener(new QqUserListener());
        WXApiHolder.getInstance().setUserListener(new WxUserListener());
        GuestLoginManager.getInstance().setUserListener(new GuestUserListener());
        CloudLoginManager.getInstance().setUserListener(new CloudUserListener());
        PhoneLoginManager.getInstance().setUserListener(new PhoneUserListener());

        // 初始化登录平台
        UserLoginRet qqTmpRet = QQSdkHolder.getInstance().getLocalLoginRet();
        UserLoginRet wxTmpRet = WXApiHolder.getInstance().getLocalLoginRet();
        UserLoginRet phoneTmpRet = PhoneLoginManager.getInstance().getLocalLoginRet();

        // Restores the last platform from saved records, where ret == 0 counts as valid. If only
        // QQ is valid the result is QQ, and if only WX is valid it is WX. If both are valid, the
        // larger update_timestamp wins, with ties going to WX; for example, QQ at 200 and WX at
        // 100 gives QQ. Phone is checked only when neither QQ nor WX is valid. Guest and cloud
        // records are never consulted, so with no valid record the platform stays None.
        if (qqTmpRet.ret == 0 && wxTmpRet.ret != 0) {
            loginPlatform = ePlatform.QQ;
        } else if (qqTmpRet.ret != 0 && wxTmpRet.ret == 0) {
            loginPlatform = ePlatform.WX;
        } else if (qqTmpRet.ret == 0 && wxTmpRet.ret == 0) {
            if (qqTmpRet.update_timestamp > wxTmpRet.update_timestamp) {
                loginPlatform = ePlatform.QQ;
            } else {
                loginPlatform = ePlatform.WX;
            }
        } else if (phoneTmpRet.ret == 0) {
            loginPlatform = ePlatform.Phone;
        }

        Logger.debug("YSDK.UserModule", "mLoginPlatform= " + loginPlatform.pfStr());

        Logger.debug("YSDK.UserModule", "UserModule init end：" + loginPlatform.platformStr());
    }

    @Override
    public boolean handleWakeupLogin(boolean needUI) {
        // needUI selects a login with the wakeup record, while without UI the saved local record
        // is used silently.
        if (needUI) {
            loginWithRecord();
        } else {
            loginWithLocalRecord(false);
        }

        // Forcing 103004 means a following onResume will not run loginWithRecord a second time.
        loginType = 103004;

        return true;
    }

    /**
     * Cloud launch info takes priority. Otherwise only a WX wakeup can log in with a record; any
     * other wakeup platform, QQ included, immediately gets a failure result with ret 1 and flag
     * 3100.
     */
    private void loginWithRecord() {
        if (CloudLoginManager.getInstance().isCloudLaunchInfoValid()) {
            CloudLoginManager.getInstance().loginWithRecord();
            return;
        }
        if (wakeupPlatform == ePlatform.WX) {
            Logger.debug("YSDK_LOGIN_CORE", "wx login with record");
            WXApiHolder.getInstance().loginWithRecord();
        } else {
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            notifyLoginResult(ret);
        }
    }

    @Override
    public void loginWithLocalRecord() {
        loginWithLocalRecord(false);
    }

    /**
     * Each guard returns without setting autoLoginDone, so a later setUserListener call can try
     * again once the conditions hold.
     */
    private void autoLoginByYsdk() {
        if (autoLoginDone) {
            return;
        }

        if (!SdkContext.getInstance().isInitialized()) {
            return;
        }

        if (!SdkContext.getInstance().isAutoLoginEnabled()) {
            return;
        }

        if (loginConfig != null && !loginConfig.isAutoLogin()) {
            return;
        }

        if (userListener == null) {
            return;
        }

        Logger.debug("YSDK_LOGIN", "autologinByYSDK");
        YSDKApi.autoLogin();
        // The flag is set only after YSDKApi.autoLogin returns without throwing.
        autoLoginDone = true;
    }

    @Override
    public void autoLogin() {
        // ConfigSwitch.getBoolean is called with true as its second argument. When the switch is
        // on, the local record is used with isAuto set to true.
        if (ConfigSwitch.getBoolean("YSDK_AUTO_LOGIN_SWITCH", true)) {
            loginWithLocalRecord(true);
        } else {
            Logger.debug("YSDK.UserModule", "ysdk auto login has been closed!");
        }
    }

    /**
     * For example, 104009 becomes 3100 and any unlisted code becomes 9000. 0, 3101, 3103, 9001,
     * 9004 and 9005 pass through unchanged.
     */
    private int mapPhoneFlag(int flag) {
        switch (flag) {
        case 0:
        case 3101:
        case 3103:
        case 9001:
        case 9004:
        case 9005:
            return flag;
        case 104009:
            return 3100;
        default:
            return 9000;
        }
    }

    /**
     * 3100, 101001 and 101002 all become 3100, and unlisted codes become 1002.
     */
    private int mapQQFlag(int flag) {
        switch (flag) {
        case 0:
        case 1001:
        case 1004:
        case 1005:
        case 3101:
        case 3103:
            return flag;
        case 3100:
        case 101001:
        case 101002:
            return 3100;
        default:
            return 1002;
        }
    }

    /**
     * Unlisted guest codes become 3000.
     */
    private int mapGuestFlag(int flag) {
        switch (flag) {
        case 0:
        case 3100:
        case 3101:
        case 3103:
            return flag;
        default:
            return 3000;
        }

    }

    @Override
    public void onResume(Activity activity) {
        Logger.debug("YSDK_DOCTOR", "onResume:" + loginType);
        Logger.debug("YSDK_LOGIN_CORE", "onResume login type " + loginType);
        // Only a 103002 wakeup recorded by handleIntent triggers a record login. The reset below
        // limits it to a single run per wakeup.
        if (loginType == 103002) {
            loginWithRecord();
        }
        loginType = 103004;
    }

    @Override
    public void onPause(Activity activity) {

    }

    /**
     * Builds the failure result that login sends for a WX request in sandbox mode, with ret 1 and
     * flag 5002.
     */
    private void notifyWxSandboxUnsupported() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 5002;
        ret.msg = "wx login is not support in sandbox";
        notifyLoginResult(ret);
    }

    /**
     * Builds the failure result that login sends for a QQ sandbox request without stored login
     * info, with ret 1 and flag 5001.
     */
    private void notifySandboxInfoNotFound() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 5001;
        ret.msg = "sandbox login info not found";
        notifyLoginResult(ret);

    }

    private void notifyOnClickLoginListeners() {
        // The catch sits outside the loop, so a listener that throws stops the rest of the queue
        // from being notified.
        try {
            ConcurrentLinkedQueue<OnClickLoginListener> listeners = UserLoginManager
                    .getOnClickLoginListeners();
            if (listeners != null && !listeners.isEmpty()) {
                for (OnClickLoginListener l : listeners) {
                    l.onClickLogin();
                }
            }
        } catch (Exception e) {
            Logger.error("UserOnClickLoginListener", "notifyOnClickLoginListener e:" + e);
        }

    }

    @Override
    public void login(ePlatform platform) {
        notifyOnClickLoginListeners();
        // Marks this as a user-started login before any routing happens.
        SdkContext.getInstance().setAutoLogin(false);

        // The checks run in order. A WX login in sandbox is always refused after event 303 with
        // the package name is sent. A QQ login in sandbox is refused after event 401 when there is
        // no sandbox login info. Next comes the PlatformPolicy refusal with flag 10001, then the
        // cloud route, and finally the direct per-platform call.
        if (platform.val() == ePlatform.WX.val() && PayConfig.isSandbox()) {
            Map<String, String> paramMap = new HashMap<String, String>();
            String packageName = PayConfig.getPackageName();
            paramMap.put("packageName", packageName);

            PipeServiceConnector.getInstance().sendEvent(303, paramMap);
            notifyWxSandboxUnsupported();
            return;
        }

        if (platform.val() == ePlatform.QQ.val() && PayConfig.isSandbox()) {
            if (!CloudLoginManager.getInstance().hasSandboxLoginInfo(platform.val())) {
                PipeServiceConnector.getInstance().sendEvent(401, null);
                notifySandboxInfoNotFound();
                return;
            }
        }

        if (PlatformPolicy.getInstance().isUnsupported(platform)) {
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 10001;
            ret.msg = "not support this platform " + platform.pfStr();
            notifyLoginResult(ret);
            return;
        }

        // With valid cloud launch info, every platform goes through CloudLoginManager, skipping the
        // phone and cloud-env branches.
        if (CloudLoginManager.getInstance().isCloudLaunchInfoValid()) {
            CloudLoginManager.getInstance().login(platform);
            return;
        }

        // Phone is dispatched before the cloud-environment check. In a cloud environment, a
        // tryCloudLogin that returns false falls through to the direct SDK login. The platform is
        // set here before any result arrives, and notifyLoginResult overwrites it later. Unmatched
        // platforms such as None only log, and no result is delivered.
        if (platform == ePlatform.Phone) {
            PhoneLoginManager.getInstance().login();
            loginPlatform = ePlatform.Phone;
        } else if (CloudLoginManager.getInstance().isCloudEnv() && CloudLoginManager.getInstance().tryCloudLogin(platform)) {
            // nothing to do
        } else {
            if (platform == ePlatform.QQ) {
                QQSdkHolder.getInstance().login();
                loginPlatform = ePlatform.QQ;
            } else if (platform == ePlatform.WX) {
                WXApiHolder.getInstance().login();
                loginPlatform = ePlatform.WX;
            } else if (platform == ePlatform.Guest) {
                GuestLoginManager.getInstance().login();
                loginPlatform = ePlatform.Guest;
            } else {
                Logger.debug("YSDK.UserModule", "bad platform id");
            }
        }

    }

    @Override
    public void logout() {
        Logger.debug("YSDK.UserModule", "logout");
        // Every source is logged out whatever the current platform is.
        AccountManager.getInstance().setAntiAddictGameEnd();
        WXApiHolder.getInstance().logout();
        QQSdkHolder.getInstance().logout();
        GuestLoginManager.getInstance().logout();
        CloudLoginManager.getInstance().logout();
        PhoneLoginManager.getInstance().logout();

        // This result, with ret 1, flag 3100 and login type 3, goes only to the inner login
        // listeners. It is not posted to the handler, so userListener does not receive it, and
        // loginPlatform is left unchanged.
        UserLoginRet ret = new UserLoginRet();
        ret.setLoginType(3);
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "user logout";

        notifyInnerLoginListeners(ret);
    }

    private void notifyInnerLoginListeners(UserLoginRet ret) {

        // The size check avoids walking an empty queue, and null entries are skipped inside the
        // loop.
        if (UserLoginManager.getInnerLoginListeners() != null && UserLoginManager.getInnerLoginListeners().size() > 0) {
            for (InnerLoginListener l : (ConcurrentLinkedQueue<InnerLoginListener>) UserLoginManager.getInnerLoginListeners()) {
                if (SdkContext.getInstance().isDebug()) {
                    Logger.debug("notifyLoginToInnerLoginListener", l.getClass().toString());
                }
                if (l != null) {
                    l.OnLoginNotify(ret);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SdkContext.getInstance().isDebug()) {
            Logger.debug("YSDK_DOCTOR", data);
        }

        // Both managers receive the activity result regardless of what the first returns. Their
        // return values are only logged.
        Logger.debug("YSDK_DOCTOR",
                "QQLogin onActivityResult:"
                        + QQSdkHolder.getInstance().onActivityResult(requestCode, resultCode, data));

        Logger.debug("YSDK_DOCTOR",
                "QQLogin onActivityResult:"
                        + CloudLoginManager.getInstance().onActivityResult(requestCode, resultCode, data));

    }

    @Override
    public UserLoginRet getLoginRecord() {
        UserLoginRet ret;
        // A cloud record, when in use, wins over loginPlatform. The flag is mapped in place on the
        // object the source returned. The Phone branch returns its flag unmapped, and no platform
        // gives ret 1 with flag 3100.
        if (CloudLoginManager.getInstance().userCloudLoginRecord()) {
            ret = CloudLoginManager.getInstance().getLocalLoginRet();
            ret.flag = mapCloudFlag(ret.flag);
        } else if (loginPlatform == ePlatform.QQ) {
            ret = QQSdkHolder.getInstance().getLocalLoginRet();
            ret.flag = mapQQFlag(ret.flag);
        } else if (loginPlatform == ePlatform.WX) {
            ret = WXApiHolder.getInstance().getLocalLoginRet();
            ret.flag = mapWXFlag(ret.flag);
        } else if (loginPlatform == ePlatform.Guest) {
            ret = GuestLoginManager.getInstance().getLocalLoginRet();
            ret.flag = mapGuestFlag(ret.flag);
        } else if (loginPlatform == ePlatform.Phone) {
            ret = PhoneLoginManager.getInstance().getLocalLoginRet();
        } else {
            Logger.debug("YSDK.UserModule", "login platform is null");
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
        }
        return ret;
    }

    private int mapCloudFlag(int flag) {
        // For example, 3100 is returned as is, while 2 becomes 3104.
        if (flag == 0) {
            return flag;
        } else if (flag == 3100) {
            return flag;
        } else {
            return 3104;
        }
    }

    @Override
    public String getRegChannel() {
        // Uses the same record selection as getLoginRecord, so the channel follows the cloud
        // record or the current platform.
        UserLoginRet ret = getLoginRecord();
        return ret.getRegChannel();
    }

    @Override
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        Logger.debug("YSDK.UserModule", "queryUserInfo");

        // Only QQ and WX are served. For any other platform the listener is never called.
        if (platform == ePlatform.QQ) {
            QQSdkHolder.getInstance().queryUserInfo(listener);
        } else if (platform == ePlatform.WX) {
            WXApiHolder.getInstance().queryUserInfo(listener);
        }
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.debug("YSDK_DOCTOR", "OK-setUserListener");
        // Storing the listener may immediately trigger the one-time automatic login, because
        // userListener is the last guard in autoLoginByYsdk.
        userListener = listener;
        autoLoginByYsdk();
        Logger.debug("YSDK.UserModule", "mUserListener = " + userListener.toString());
    }

    @Override
    public ePlatform getLoginPlatform() {
        return loginPlatform;
    }

    @Override
    public void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        loginConfig = config;

        String className = config.getCouponViewShownInActivityClassName();
        // The class name is forwarded only when it is non-empty, so a blank value keeps the
        // previous setting.
        if (!TextUtils.isEmpty(className)) {
            Logger.debug("FloatingWindowManager",
                    "loginWithUi getCouponViewShownInActivityClassName:" + className);
            SdkContext.getInstance().setCouponViewActivityClassName(className);
        }

        Logger.debug("YSDK_LOGIN", "loginWithUi activity= " + activity.toString());
        LoginUiController controller = new LoginUiController();
        Logger.debug("YSDK_LOGIN", "controller= " + controller);

        // Each call replaces the inner listener. From then on, notifyLoginAsync routes login
        // results to it and not to userListener.
        innerLoginListener = new YsdkInnerLoginListener(config, callback, controller);
        AccountManager.getInstance().setLoginUiListener(innerLoginListener);

        YSDKLoginManager.getInstance().showLoginUi(config, activity, controller);
    }

    @Override
    public ePlatform getLaunchPlatform() {
        // Setting None here also blocks handleIntent from recording a wakeup platform later,
        // because handleIntent only assigns while the field is null.
        if (cachedPlatform == null) {
            cachedPlatform = ePlatform.None;
        }
        return cachedPlatform;
    }

    private int mapRelationFlag(int flag) {
        Logger.debug("mapRelationRetFlag:" + flag);
        // For example, 3201 is kept, while 5 becomes -1.
        if (flag != 0 && flag != 3201) {
            flag = -1;
        }

        Logger.debug("mapRelationRetFlag:" + flag);
        return flag;
    }

    private void sendRelationMessage(UserRelationRet relationRet) {
        Message msg = new Message();
        msg.what = MSG_RELATION;
        msg.obj = relationRet;
        // The result is posted first. The cache write below then runs on the caller's thread,
        // alongside the handler delivery.
        handler.sendMessage(msg);

        // Only a successful result with info_type 1 is cached, using the first person's openId,
        // nickName and pictureMiddle. If persons is empty or null, the exception is caught and
        // printed.
        if (relationRet.ret == 0 && 1 == relationRet.info_type) {
            try {
                PersonInfo personInfo = relationRet.persons.firstElement();
                UserInfoCache.getInstance().save(personInfo.openId, personInfo.nickName, personInfo.pictureMiddle);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendWakeupMessage(WakeupRet wakeupRet) {
        // The flag is mapped only for a non-null result, but the message is posted in either case.
        if (wakeupRet != null) {
            wakeupRet.flag = mapWakeupFlag(wakeupRet.flag);
        }

        Message msg = new Message();
        msg.what = MSG_WAKEUP;
        msg.obj = wakeupRet;
        handler.sendMessage(msg);
    }

    private int mapWakeupFlag(int flag) {
        Logger.debug("mapWakeupRetFlag:" + flag);

        // 103002 and 103004 become 3302, 103003 becomes 3303, and everything else, including
        // 103001, becomes 3301. handleIntent writes its computed login type into the flag before
        // calling this, so wakeup listeners always see 33xx codes.
        switch (flag) {
            case 103002:
            case 103004:
                flag = 3302;
                break;
            case 103003:
                flag = 3303;
                break;
            default:
                flag = 3301;
                break;
        }

        Logger.debug("mapWakeupRetFlag:" + flag);
        return flag;
    }

    private void loginWithLocalRecord(boolean isAuto) {
        Logger.info("YSDK_DOCTOR", "loginWithLocalRecord is auto："+isAuto);
        // The auto flag is stored on SdkContext before routing.
        SdkContext.getInstance().setAutoLogin(isAuto);
        boolean cloudValid = CloudLoginManager.getInstance().isCloudLaunchInfoValid();
        Logger.debug("YSDK.UserModule",
                "loginWithLocalRecord " + loginPlatform.pfStr() + " , cloudLaunchInfoValid= " + cloudValid);

        // Valid cloud launch info takes precedence over loginPlatform. The cloud login info is set
        // up before the local-record login.
        if (cloudValid) {
            Logger.debug("YSDK.UserModule", "loginWithLocalRecord isCloudLaunchInfoValid true");
            CloudLoginManager.getInstance().setupCGLoginInfo();
            CloudLoginManager.getInstance().loginWithLocalRecord(isAuto);
        } else {
            if (loginPlatform == ePlatform.QQ) {
                QQSdkHolder.getInstance().loginWithLocalRecord(isAuto);
            } else if (loginPlatform == ePlatform.WX) {
                WXApiHolder.getInstance().loginWithLocalRecord(isAuto);
            } else if (loginPlatform == ePlatform.Guest) {
                Logger.debug("YSDK_LOGIN_GUEST", "last login platform guest");
                Logger.debug("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
            } else if (loginPlatform == ePlatform.Phone) {
                PhoneLoginManager.getInstance().loginWithLocalRecord(isAuto);
            } else {
                // A platform of None gets an immediate failure result with ret 1 and flag 3100.
                UserLoginRet ret = new UserLoginRet();
                ret.ret = 1;
                ret.flag = 3100;
                ret.msg = "loginWithLocalRecord use bad login platform ";
                notifyLoginResult(ret);
            }
        }
    }

    // Compares the cached login record with the one carried by the wakeup launch
    private int checkLoginRecord() {
        // With neither a stored nor a wakeup platform, the result is 103001 without reading any
        // record.
        if (loginPlatform == ePlatform.None && wakeupPlatform == ePlatform.None) {
            return 103001;
        }
        UserLoginRet cacheRet = null;
        UserLoginRet wakeRet = null;

        // Only QQ and WX records are read. A Phone or Guest platform leaves the record null, which
        // then counts as invalid.
        if (loginPlatform == ePlatform.QQ) {
            cacheRet = QQSdkHolder.getInstance().getLocalLoginRet();
        } else if (loginPlatform == ePlatform.WX) {
            cacheRet = WXApiHolder.getInstance().getLocalLoginRet();
        }
        if (wakeupPlatform == ePlatform.QQ) {
            wakeRet = QQSdkHolder.getInstance().getWakeupLoginRet();
        } else if (wakeupPlatform == ePlatform.WX) {
            wakeRet = WXApiHolder.getInstance().getWakeupLoginRet();
        }

        // A record counts as valid only when it has a non-empty open_id.
        boolean cacheUserValid = cacheRet != null && !StringUtils.isEmpty(cacheRet.open_id);
        boolean wakeUserValid = wakeRet != null && !StringUtils.isEmpty(wakeRet.open_id);
        boolean sameUser = cacheUserValid && wakeUserValid
                && cacheRet.open_id.equals(wakeRet.open_id);

        Logger.debug("YSDK.UserModule", "localVaild:" + cacheUserValid + ";launchVaild:" + wakeUserValid
                + ";sameUser:" + sameUser);
        return computeLoginType(cacheUserValid, wakeUserValid, sameUser);
    }

    /**
     * Maps validity to a login type. If both records are valid, the result is 103002 for the same
     * user and 103003 for a different one. If only the stored record is valid it is 103004, if
     * only the wakeup record is valid it is 103002, and if neither is valid it is 103001. For
     * example, a stored open_id of "a" and a wakeup open_id of "b" give 103003.
     */
    private int computeLoginType(boolean cacheUserValid, boolean wakeUserValid, boolean sameUser) {
        int loginType;

        if (cacheUserValid) {
            if (wakeUserValid) {
                loginType = !sameUser ? 103003 : 103002;
            } else {
                loginType = 103004;
            }
        } else {
            if (wakeUserValid) {
                loginType = 103002;
            } else {
                loginType = 103001;
            }
        }

        return loginType;
    }

    @Override
    public void handleIntent(Intent intent) {

        Logger.debug("YSDK_DOCTOR", "handleIntent");

        // An intent with no extras is treated as a local launch and gets login type 103004.
        if (intent == null || intent.getExtras() == null) {
            Logger.debug("YSDK.UserModule", "not start from special platform, local login");
            Logger.debug("YSDK_LOGIN_CORE", "local login");
            if (cachedPlatform == null) {
                cachedPlatform = ePlatform.None;
            }
            loginType = 103004;
            return;
        }

        Logger.debug("YSDK_DOCTOR", intent);

        // QQ gets the first chance to handle the intent. WX is asked only when QQ returns null.
        WakeupRet wakeupRet = QQSdkHolder.getInstance().handleIntent(intent);
        if (wakeupRet == null) {
            Logger.debug("YSDK.UserModule", "qq login handle intent is null");
            wakeupRet = WXApiHolder.getInstance().handleIntent(intent);
        }

        // When neither source recognises the intent, it falls back to the local launch type
        // 103004.
        if (wakeupRet == null) {
            Logger.info("YSDK.UserModule", "wx handleIntent ret is null");
            if (cachedPlatform == null) {
                cachedPlatform = ePlatform.None;
            }
            Logger.debug("YSDK_LOGIN_CORE", "qq wx not handle intent");
            loginType = 103004;
            return;
        }

        Logger.debug("YSDK.UserModule", wakeupRet.toString());

        wakeupPlatform = ePlatform.getEnum(wakeupRet.platform);

        if (cachedPlatform == null) {
            cachedPlatform = wakeupPlatform;
        }

        int wakeupLoginType;
        // A flag of 103004 or 103002 from the platform is kept as it is. Any other flag is
        // replaced by checkLoginRecord's result, which is written back so mapWakeupFlag maps it.
        // For example, a different user gives 103003, which becomes 3303, and onResume then does
        // nothing.
        if (103004 == wakeupRet.flag
                || 103002 == wakeupRet.flag) {
            wakeupLoginType = wakeupRet.flag;
        } else {
            wakeupLoginType = checkLoginRecord();
            wakeupRet.flag = wakeupLoginType;
        }

        sendWakeupMessage(wakeupRet);
        // Stored for onResume, which calls loginWithRecord only when this value is 103002.
        loginType = wakeupLoginType;

        Logger.debug("YSDK_LOGIN_CORE", "login from special platform " + wakeupPlatform.name()
                + " , loginType " + loginType);

        Logger.debug("YSDK.UserModule", "mWakeUpLoginType:" + loginType);
    }

    private void notifyLoginResult(UserLoginRet loginRet) {
        // A null result is replaced by a failure with ret 1 and flag -1. A non-null result resets
        // loginPlatform from its own platform field, replacing whatever a listener assigned just
        // before.
        if (loginRet == null) {
            loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = -1;
            loginRet.msg = "notify game login ret is null";
        } else {
            loginPlatform = ePlatform.getEnum(loginRet.platform);
        }
        Logger.info("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + loginRet.ret);
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = loginRet;
        handler.sendMessage(msg);

        // Inner listeners are called synchronously on the caller's thread, so they receive the
        // result before the handler delivers it to the game.
        notifyInnerLoginListeners(loginRet);
    }

    /**
     * Runs on the handler's looper. The game's userListener is preferred, with UserNativeListener
     * as the fallback; an UnsatisfiedLinkError from the fallback is logged and not rethrown.
     */
    private void notifyWakeupAsync(final WakeupRet wakeupRet) {
        Logger.info("YSDK.UserModule", "notifyWakeupAsync start " + wakeupRet.toString());

        SdkTips.showWakeupNotifyTips();

        Logger.debug("YSDK_DOCTOR", "OK-notifyWakeupAsync");
        if (userListener != null) {
            userListener.OnWakeupNotify(wakeupRet);

            Logger.debug("YSDK.UserModule", "mUserListener.OnWakeupNotify");
        } else {
            try {
                UserNativeListener.OnWakeupNotify(wakeupRet);
                Logger.debug("YSDK.UserModule", "mUserListener.OnWakeupNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger.info("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger.debug("YSDK.UserModule", "notifyWakeupAsync finished");
    }

    /**
     * Uses the same delivery order as wakeups: userListener first, then UserNativeListener, with
     * an UnsatisfiedLinkError only logged.
     */
    private void notifyRelationAsync(final UserRelationRet relationRet) {
        Logger.debug("YSDK_DOCTOR", "OK-notifyGameRelationAsync");

        Logger.info("YSDK.UserModule", "notifyRelationAsync start " + relationRet.flag);

        SdkTips.showRelationNotifyTips();

        if (userListener != null) {
            userListener.OnRelationNotify(relationRet);

            Logger.debug("YSDK.UserModule", "mUserListener.OnRelationNotify");
        } else {
            try {
                UserNativeListener.OnRelationNotify(relationRet);
                Logger.debug("YSDK.UserModule", "UserNativeListener.OnRelationNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger.info("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger.debug("YSDK.UserModule", "notifyRelationAsync finished");
    }

    @Override
    public void notifyLoginAsync(final UserLoginRet loginRet) {
        Logger.info("YSDK.UserModule", "notifyLoginAsync start " + loginRet.toString());
        Logger.debug("YSDK_DOCTOR", "OK-notifyGameLoginAsync");

        SdkTips.showLoginNotifyTips();

        if (innerLoginListener != null) {
            innerLoginListener.OnLoginNotify(loginRet);
        } else if (userListener != null) {
            userListener.OnLoginNotify(loginRet);

            Logger.debug("YSDK.UserModule", "mUserListener.OnLoginNotify");
        } else {
            try {
                UserNativeListener.OnLoginNotify(loginRet);
                Logger.debug("YSDK.UserModule", "UserNativeListener.OnLoginNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger.info("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger.debug("YSDK.UserModule", "notifyLoginAsync finished");
    }

}
