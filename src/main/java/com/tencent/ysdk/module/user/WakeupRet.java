package com.tencent.ysdk.module.user;

/**
 * The result of a wakeup by another app.
 */
public class WakeupRet {
    public int flag;

    @Override
    public String toString() {
        return "WakeupRet{flag=" + flag + "}";
    }
}
