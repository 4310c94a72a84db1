/*
 * Drives the login dialog. It either starts an auto login through the presenter or shows a
 * LoginDialog. It works out which login platforms the dialog offers and passes visibility changes
 * to the registered IYsdkLoginUiCallback. The controller and its LoginPresenter reference each
 * other, wired in the constructor through attachUi. At most one dialog is held in loginDialog:
 * restartLogin reuses a showing one, and dismissLoginUi clears the field so the next restart
 * builds a fresh dialog. The logoutOnTimeout flag starts true and is cleared by a successful login
 * notice, by activity destroy or by the first timeout logout.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;
import com.tencent.ysdk.module.user.IYsdkLoginUiCallback;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SessionManager;
import com.tencent.ysdk.shell.framework.SdkContext;

public class LoginUiController implements IYSDKLoginUi, LoginUiListener {

    private IYsdkLoginUiCallback uiCallback;
    private IYsdkLoginPresenter presenter = new LoginPresenter();
    private YsdkLoginConfig loginConfig;
    /**
     * Starts true so that a timeout dismiss before any successful login logs the user out. Nothing
     * in this class sets it back to true, so once any path clears it, onTimeoutDismiss does
     * nothing.
     */
    private boolean logoutOnTimeout = true;
    private LoginDialog loginDialog;

    public LoginUiController() {
        presenter.attachUi(this);
        // Registered once per controller instance. Only a result with ret 0 counts as success; a
        // null or failed result leaves the timeout logout armed.
        UserLoginManager.addLoginListener(new InnerLoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                if (ret != null && ret.ret == 0) {
                    logoutOnTimeout = false;
                    Logger.info("YSDK.YSDKLoginUi", "login success");
                }
            }
        });
    }

    @Override
    public void startLogin(Activity activity) {

        // Auto login is chosen only when a config has been attached and enables it; with no config
        // yet, the dialog path is taken.
        if (loginConfig != null && loginConfig.isAutoLogin()) {
            Logger.debug("YSDK.YSDKLoginUi", "startLogin auto login");
            presenter.startLogin(activity);
        } else { // 手动
            Logger.debug("YSDK.YSDKLoginUi", "startLogin restartLogin");
            restartLogin();
        }
    }

    @Override
    public void showLoginUi() {
        restartLogin();
    }

    @Override
    public void restartLogin() {
        Logger.debug("YSDK.YSDKLoginUi", "restartLogin");
        // The loading indicator is hidden before any check, so it is also hidden on the early
        // returns below.
        LoadingManager.getInstance().hideLoading();

        try {
            if (null != loginDialog && loginDialog.isShowing()) {
                Logger.debug("YSDK.YSDKLoginUi", "login dialog is showing isForeground:" + SessionManager.isForeground());

                // A dialog that is showing but whose decor view was made invisible is made visible
                // again and reported as visible. A dialog that is already visible is left alone
                // and nothing is reported.
                if(loginDialog.getWindow().getDecorView().getVisibility() != View.VISIBLE){
                    loginDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
                    this.notifyVisibleChanged(true);
                    Logger.debug("YSDK.YSDKLoginUi", "restartLogin reset dialog window!");
                    return;
                }

                return;
            } else {
                Activity activity = SdkContext.getInstance().getActivity();
                // Without a live activity there is nothing to attach the dialog to, so the method
                // returns without touching the presenter or the callback.
                if (null == activity || activity.isFinishing()) {
                    Logger.error("YSDK.YSDKLoginUi", "restartLogin login activity is null");
                    return;
                }

                LoadingManager.getInstance().hideLoading();
                LoginUiParams uiParams = buildLoginUiParams();
                this.loginDialog = new LoginDialog(activity, uiParams);
                // Routes every dismissal of the dialog into dismissLoginUi, so the loginDialog
                // field is nulled and the next restartLogin builds a new dialog.
                this.loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LoginUiController.this.dismissLoginUi();
                    }
                });
                UiUtils.showDialog(this.loginDialog);
                // The presenter is restarted with the same activity only after the dialog has been
                // shown.
                presenter.restartLogin(activity);
                this.notifyVisibleChanged(true);
                ErrorReporter.report("YSDK_Login_Interface_Show", 0, "login ui show", null,
                        System.currentTimeMillis(), true, LoginEventType.Default, "");
            }
        } catch (Throwable throwable) {
            // Failures are only logged and the caller gets no signal. If the failure came after
            // the dialog was created, loginDialog already holds it.
            Logger.error("YSDK.YSDKLoginUi", "restartLogin fail " + throwable.getMessage());
        }
    }

    @Override
    public void hideLoginUi() {
        Logger.debug("YSDK.YSDKLoginUi", "hideLoginUi");
        // Unlike dismissLoginUi, this keeps the loginDialog reference. It reports visible false
        // whenever a dialog object exists, even one that was not showing.
        if (null != this.loginDialog) {
            this.loginDialog.dismiss();
            this.notifyVisibleChanged(false);
        }

        Logger.debug("YSDK.YSDKLoginUi", "hideLoginUi finish");
    }

    @Override
    public void dismissLoginUi() {
        try {
            // The field is cleared whether or not the dialog was showing, then the loading
            // indicator is hidden. This method is reached both directly and from the dialog's
            // dismiss listener, so it must allow a null field.
            if (this.loginDialog != null) {
                if (this.loginDialog.isShowing()) {
                    this.loginDialog.dismiss();
                }
                this.loginDialog = null;
            }
            hideLoading();
        } catch (Throwable t) {
            Logger.error("YSDK.YSDKLoginUi", "dismissLoginUi " + t.getMessage());
        }

        Logger.debug("YSDK.YSDKLoginUi", "dismissLoginUi finish");
    }

    @Override
    public void attachLoginUiConfig(YsdkLoginConfig config) {
        this.loginConfig = config;
    }

    @Override
    public void setLoginUiCallback(IYsdkLoginUiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    @Override
    public void onActivityDestroy() {
        Logger.debug("YSDK.YSDKLoginUi", "onActivityDestroy");
        this.dismissLoginUi();
        // Cleared after dismissing, so a later timeout does not log the user out once the activity
        // is gone.
        this.logoutOnTimeout = false;
    }

    private void notifyVisibleChanged(boolean visible) {
        // No callback is set until setLoginUiCallback runs; until then visibility changes are
        // dropped.
        if (this.uiCallback != null) {
            this.uiCallback.onLoginUiVisibleChanged(visible);
        }
    }

    /**
     * Platform bits are chosen in this order. No config gives LoginUiParams(0). In a cloud
     * environment, a nonzero supported set wins. Otherwise a ready remote config filters or widens
     * the configured set. With no remote config, an empty set falls back to QQ plus WX.
     */
    private LoginUiParams buildLoginUiParams() {
        if (this.loginConfig == null) {
            return new LoginUiParams(0);
        }

        int platforms = getLoginPlatforms();
        if (CloudLoginManager.getInstance().isCloudEnv()) {
            int supportPlatforms = CloudLoginManager.getInstance().getSupportLoginPlatforms();
            if (supportPlatforms != 0) {
                // The cloud set keeps PHONE only when the local set also has it. For example,
                // local QQ with cloud QQ|PHONE becomes QQ. The XOR runs only when the bit is known
                // to be set, so it always clears it.
                if ((platforms & LoginUiParams.PHONE) != LoginUiParams.PHONE
                        && (supportPlatforms & LoginUiParams.PHONE) == LoginUiParams.PHONE) {
                    supportPlatforms ^= LoginUiParams.PHONE;
                }
                // This path uses the one-argument constructor, so the close-button and privacy
                // settings from the config are not passed on.
                return new LoginUiParams(supportPlatforms);
            }
        }

        if (RemoteConfig.getInstance().isConfigReady()) {
            // -1 is the default when the switch is absent and adds QQ and WX to the local set. Any
            // other value is used as a mask on the local set, and an empty result falls back to
            // the mask itself. For example, local PHONE with remote QQ|WX gives 0, so QQ|WX is
            // used.
            int loginPlatforms = ConfigSwitch.getInt("YSDK_LOGIN_CONFIG_PLATFORM", -1);
            if (loginPlatforms == -1) {
                platforms = platforms | LoginUiParams.QQ | LoginUiParams.WX;
            } else {
                platforms = platforms & loginPlatforms;
                if (platforms == 0) {
                    platforms = loginPlatforms;
                }
            }
        } else if (platforms == 0) {
            // With no remote config, a non-empty local set is kept as it is.
            platforms = LoginUiParams.QQ | LoginUiParams.WX;
        }

        return new LoginUiParams(platforms, this.loginConfig.isShowCloseButton(), this.loginConfig.getPrivacyInfo());
    }

    /**
     * Maps the configured ePlatform list to LoginUiParams bits with OR, so duplicates have no
     * effect and other platforms are ignored. A null config or list yields 0. The show-phone flag
     * adds PHONE even when Phone is not listed.
     */
    private int getLoginPlatforms() {
        if (null == this.loginConfig) {
            return 0;
        }

        if (null == this.loginConfig.getePlatforms()) {
            return 0;
        }

        int platforms = 0;
        for (ePlatform platform : this.loginConfig.getePlatforms()) {
            if (platform == ePlatform.QQ) {
                platforms = platforms | LoginUiParams.QQ;
            } else if (platform == ePlatform.WX) {
                platforms = platforms | LoginUiParams.WX;
            } else if (platform == ePlatform.Phone) {
                platforms = platforms | LoginUiParams.PHONE;
            }
        }

        if (loginConfig.isShowPhoneLoginPlatform()) {
            platforms = platforms | LoginUiParams.PHONE;
        }
        return platforms;
    }

    @Override
    public void onLoginUiClose() {
        // Reports a user cancellation (ret 1, flag 10002) to the login manager before the dialog
        // is torn down.
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 10002;
        ret.msg = "user cancel login";
        UserLoginManager.getInstance().notifyLoginRet(ret);
        this.dismissLoginUi();
    }

    @Override
    public void showLoading() {
        // Passes this controller to the loading manager along with the show request.
        LoadingManager.getInstance().showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingManager.getInstance().hideLoading();
    }

    @Override
    public void onTimeoutDismiss() {
        // Logs out at most once: the flag is cleared after the first logout, and an earlier
        // successful login or activity destroy also prevents it.
        if (this.logoutOnTimeout) {
            UserLoginManager.getInstance().logout();
            this.logoutOnTimeout = false;
            Logger.info("YSDK.YSDKLoginUi", "onTimeoutDismiss logout");
        }
    }
}
