/*
 * Gives every module no-op lifecycle hooks, so a subclass overrides only the ones it needs.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

/**
 * The base of the SDK's modules: SdkContext keeps each by its moduleName, starts it through init
 * and hands it the game's resume, pause and destroy.
 */
public abstract class BaseModule {
    /**
     * Set by the subclass; getModuleName returns null until it is.
     */
    protected String moduleName;

    public String getModuleName() {
        return moduleName;
    }

    public void init() {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy() {
    }

    protected void clearCache() {
    }
}
