/*
 * Extends the login callback with the other results a login can bring: relation and wakeup
 * results, and the anti-addiction login-limit and time-limit notices, each with its own result
 * object.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * The login UI's listener: takes the results the game's listeners would get, in their place.
 */
public interface InnerLoginNotifyListener extends InnerLoginListener {
    void OnRelationNotify(UserRelationRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void onLoginLimitNotify(AntiAddictRet ret);

    void onTimeLimitNotify(AntiAddictRet ret);
}
