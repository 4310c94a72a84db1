/*
 * A plain holder with empty-string defaults. toString prints only ret, flag, platform and open_id,
 * which keeps the message fields and ext_info out of logs.
 */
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
    /** What a message from the platform carries: its tag, its extension, the user's country and language. */
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    /** The wakeup's own extras beside the platform's, as key=value pairs joined by "&". */
    public String ext_info = "";

    @Override
    public String toString() {
        return "WakeupRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform + ", open_id='" + open_id + "'}";
    }
}
