/*
 * Declares what a game calls on the immersive icon: its version, running a feature by tag with
 * extra data, reporting a tag's red-point state, and registering for state changes.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * The immersive icon as a game that draws its own icon uses it: the features the backend lists
 * for the user, opened by tag, and their red points.
 */
public interface ImmersiveIconInterface {
    String getVersion();

    void performIconAction(String tag, HashMap extraData);

    void NotifyStateChange(String innerTag, boolean isRed);

    void performAction(String tag);

    void regOnStateChangeListener(OnStateChangeListener listener);
}
