/*
 * AccountManager posts instructions from a login answer to the first method and play-time
 * instructions to the second, on the main thread.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The game's listener for anti-addiction instructions at login and during play.
 */
public interface AntiAddictListener {
    void onLoginLimitNotify(AntiAddictRet ret);

    void onTimeLimitNotify(AntiAddictRet ret);
}
