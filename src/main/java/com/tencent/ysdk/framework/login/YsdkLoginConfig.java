/*
 * A fluent builder: each setter returns this so calls chain, and the getters hand back the stored
 * values. Defaults are no platforms, no auto login, a close button shown, no phone platform,
 * failure toasts on, and empty privacy text and activity class name.
 */
package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK's login UI offers: the platforms, the phone login, a close button, the privacy text,
 * whether it first tries an auto login and toasts failures, and the activity its coupon view shows in.
 */
public class YsdkLoginConfig {
    /**
     * A final list owned by this object. setePlatforms copies into it, so later changes to the
     * caller's list are not seen. getePlatforms returns the live list, so edits to it change the
     * config.
     */
    private final List<ePlatform> platforms = new ArrayList<>();
    private boolean autoLogin;
    private boolean showCloseButton = true;
    private boolean showPhoneLoginPlatform;
    private boolean showLoginFailToast = true;
    private String privacyInfo = "";
    private String couponViewShownInActivityClassName = "";

    public YsdkLoginConfig setePlatforms(List<ePlatform> platforms) {
        // Clears before adding, so a second call replaces the platforms instead of appending. A
        // null list throws NullPointerException from addAll after the clear, leaving the list
        // empty.
        this.platforms.clear();
        this.platforms.addAll(platforms);
        return this;
    }

    public List<ePlatform> getePlatforms() {
        return platforms;
    }

    public YsdkLoginConfig setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        return this;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public YsdkLoginConfig setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public YsdkLoginConfig setShowPhoneLoginPlatform(boolean showPhoneLoginPlatform) {
        this.showPhoneLoginPlatform = showPhoneLoginPlatform;
        return this;
    }

    public boolean isShowPhoneLoginPlatform() {
        return showPhoneLoginPlatform;
    }

    public YsdkLoginConfig setShowLoginFailToast(boolean showLoginFailToast) {
        this.showLoginFailToast = showLoginFailToast;
        return this;
    }

    public boolean isShowLoginFailToast() {
        return showLoginFailToast;
    }

    public YsdkLoginConfig setPrivacyInfo(String privacyInfo) {
        this.privacyInfo = privacyInfo;
        return this;
    }

    public String getPrivacyInfo() {
        return privacyInfo;
    }

    public YsdkLoginConfig setCouponViewShownInActivityClassName(String className) {
        couponViewShownInActivityClassName = className;
        return this;
    }

    public String getCouponViewShownInActivityClassName() {
        return couponViewShownInActivityClassName;
    }
}
