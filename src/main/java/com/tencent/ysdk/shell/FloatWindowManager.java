package com.tencent.ysdk.shell;

/**
 * PLACEHOLDER until the floating window lands: hides the SDK's floating icon.
 */
public class FloatWindowManager {
    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public void hide() {
    }
}
