/*
 * A singleton front for the "user" module, looked up from SdkContext on every call. When that
 * module is absent, each method falls back: a record with ret 1 and flag 3100, platform None, or
 * no action. It also holds the static queues of the SDK's own login listeners.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The current login as the SDK's parts read it, from the "user" module, and the SDK's own login
 * listeners.
 */
public class UserLoginManager {
    private static final UserLoginManager instance = new UserLoginManager();
    /**
     * Concurrent queues, so listeners can be added while another thread iterates them.
     */
    private static final ConcurrentLinkedQueue<InnerLoginListener> innerLoginListeners = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<OnClickLoginListener> onClickLoginListeners = new ConcurrentLinkedQueue<>();

    public static UserLoginManager getInstance() {
        return instance;
    }

    /** Told of every login result, before the game. */
    public static void addLoginListener(InnerLoginListener listener) {
        innerLoginListeners.add(listener);
    }

    public static ConcurrentLinkedQueue<InnerLoginListener> getInnerLoginListeners() {
        return innerLoginListeners;
    }

    public static ConcurrentLinkedQueue<OnClickLoginListener> getOnClickLoginListeners() {
        return onClickLoginListeners;
    }

    /**
     * Looked up on every call rather than cached, so a module registered later is found; it is
     * null while no "user" module is registered.
     */
    private static UserModuleApi userModule() {
        return (UserModuleApi) SdkContext.getInstance().getModule("user");
    }

    /** The login record; ret 1, flag 3100 while there is none. */
    public UserLoginRet getLoginRet() {
        UserModuleApi user = userModule();
        if (user == null) {
            // A fresh record each call, so a caller that changes it does not affect later calls.
            UserLoginRet none = new UserLoginRet();
            none.ret = 1;
            none.flag = 3100;
            return none;
        }
        return user.getLoginRecord();
    }

    /** Copies the login record into ret; answers its platform, 0 while there is none. */
    public int fillLoginRet(UserLoginRet ret) {
        UserLoginRet record = getLoginRet();
        // The record's fields are copied into the caller's object, so ret must not be null.
        ret.copy(record);
        return record.platform;
    }

    public ePlatform getPlatform() {
        UserModuleApi user = userModule();
        // Answers ePlatform.None while there is no user module.
        return user == null ? ePlatform.None : user.getLoginPlatform();
    }

    /** Hands a login result to the game as the "user" module does. */
    public void notifyLoginRet(UserLoginRet ret) {
        UserModuleApi user = userModule();
        if (user != null) {
            // Without a user module the result is dropped, and nobody is told.
            user.notifyLoginAsync(ret);
        }
    }

    public void logout() {
        UserModuleApi user = userModule();
        if (user != null) {
            // Without a user module nothing is logged out.
            user.logout();
        }
    }
}
