/*
 * Defines a platform login module's operations: reading the kept login, logging in from the launch
 * or the local record, handling wakeup intents and activity results, logging out, and taking user
 * and relation listeners.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * What a platform's login module offers its holder.
 */
public interface LoginModule {
    UserLoginRet getLoginRecord();

    void loginWithLaunchRecord();

    void loginWithLocalRecord(boolean isAuto);

    WakeupRet handleIntent(Intent intent);

    void logout();

    void setUserListener(UserListener listener);

    void queryUserInfo(UserRelationListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
