/*
 * Registers under the module name "accelerate"; init only logs whether the emulator supports it,
 * using the same test as AccelerateHelper.isSupportAccelerate.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.libware.file.Logger;

/**
 * The game's network acceleration, which the app store's emulators provide.
 */
public class AccelerateModule extends ExtensionModule {
    private final Activity activity;

    public AccelerateModule(Activity activity) {
        this.activity = activity;
        // moduleName is inherited from ExtensionModule.
        moduleName = "accelerate";
    }

    @Override
    public void init() {
        boolean supported = EmulatorUtil.isYybEmu() && !EmulatorUtil.isSyzsEmu();
        Logger.debug("YSDK.ac", "accelerate for " + activity + " supported: " + supported);
    }
}
