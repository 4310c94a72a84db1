/*
 * Called with the feature's tag and whether its red point now shows.
 */
package com.tencent.ysdk.module.immersiveicon;

/**
 * The game's listener for the red point of a feature it shows on its own icon.
 */
public interface OnStateChangeListener {
    void onStateChange(String tag, boolean isRed);
}
