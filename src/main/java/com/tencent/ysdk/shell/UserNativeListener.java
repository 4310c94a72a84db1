/*
 * Declares static native methods with no Java body. The library that implements them must be
 * loaded before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * The game's native listener, for games that take results in C++ rather than Java.
 */
public class UserNativeListener {
    public static native void OnLoginNotify(UserLoginRet ret);

    public static native void OnWakeupNotify(WakeupRet ret);

    public static native void OnRelationNotify(UserRelationRet ret);
}
