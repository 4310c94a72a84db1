package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A UserListener that keeps the login results it is told. */
class LoginRecorder implements UserListener {
    final List<UserLoginRet> logins = new CopyOnWriteArrayList<>();

    UserLoginRet last() {
        return logins.get(logins.size() - 1);
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        logins.add(ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
    }
}
