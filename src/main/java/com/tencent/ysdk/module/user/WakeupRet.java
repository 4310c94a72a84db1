package com.tencent.ysdk.module.user;

/**
 * The result of a wakeup by another app: the platform that woke the game and the user it carries.
 */
public class WakeupRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";

    @Override
    public String toString() {
        return "WakeupRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform + ", open_id='" + open_id + "'}";
    }
}
