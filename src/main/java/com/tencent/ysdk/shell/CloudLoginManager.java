/*
 * One eager singleton holds the module and the launch info. Every call goes through module(),
 * which runs init first, so no call needs init to have run. The launch info stays null until
 * setLaunchInfo stores one (the host commands do), and isCloudLaunchInfoValid guards the calls
 * that read its platform or login mode.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The cloud login as the SDK calls it, over CloudLoginModule. The module is made and registered
 * with the SdkContext at the first call (init). The host's launch info, handed in by its events,
 * is the login that a valid cloud launch uses.
 */
public class CloudLoginManager {
    private static final CloudLoginManager instance = new CloudLoginManager();
    private CloudLoginModule module;
    private LoginParams launchInfo;

    public static CloudLoginManager getInstance() {
        return instance;
    }

    /** Makes the cloud module and registers it; later calls change nothing. */
    public synchronized void init() {
        // Synchronized together with the null check, so concurrent first calls make and register
        // only one module.
        if (module == null) {
            module = new CloudLoginModule();
            SdkContext.getInstance().addModule(module);
        }
    }

    CloudLoginModule module() {
        init();
        return module;
    }

    void setLaunchInfo(LoginParams launchInfo) {
        this.launchInfo = launchInfo;
    }

    public void setUserListener(UserListener listener) {
        module().setUserListener(listener);
    }

    public boolean isCloudEnv() {
        return module().isCloudEnv();
    }

    public String getCloudChannelId() {
        return module().getCloudChannelId();
    }

    public int getSupportLoginPlatforms() {
        return module().getSupportLoginPlatforms();
    }

    public boolean isCloudLaunchInfoValid() {
        return isCloudEnv() && LoginParams.isValid(launchInfo);
    }

    /** Whether the launch info is for this platform's login, as a sandbox login needs. */
    public boolean hasSandboxLoginInfo(int platform) {
        // The launch info is read only after the validity check passes; for another platform's
        // number the answer is false.
        return isCloudLaunchInfoValid() && launchInfo.getPlatform().val() == platform;
    }

    public void setupCGLoginInfo() {
        // The launch info may still be null here; it is passed as it stands.
        module().setLoginParams(launchInfo);
    }

    public void loginWithRecord() {
        // The params go in first, so the background login uses this launch's login.
        setupCGLoginInfo();
        module().loginInBackground();
    }

    public void loginWithLocalRecord(boolean isAuto) {
        module().loginWithLocalRecord(isAuto);
    }

    /** With valid launch info, any platform's login is the launch's login. */
    public void login(ePlatform platform) {
        // The platform argument is not used: the stored launch info decides the login.
        module().launch(launchInfo);
    }

    /**
     * Asks the host for the platform's login; false when it can't have it here. A guest login is
     * never the host's: it stays the guest login's own, with no refusal told first.
     */
    public boolean tryCloudLogin(ePlatform platform) {
        // Short-circuit: a guest login returns false without reaching the module.
        return platform != ePlatform.Guest && module().loginWith(platform);
    }

    public void logout() {
        module().logout();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return module().onActivityResult(requestCode, resultCode, data);
    }

    /** Whether the login record is the cloud module's: a launch whose login is not a platform's own. */
    public boolean userCloudLoginRecord() {
        // Example: a valid launch with MODE_GAME_INNER gives false, which leaves the record to the
        // platform's own login.
        return isCloudLaunchInfoValid() && launchInfo.getLoginMode() != PlatformUtils.MODE_GAME_INNER;
    }

    public UserLoginRet getLocalLoginRet() {
        return module().getLoginRecord();
    }
}
