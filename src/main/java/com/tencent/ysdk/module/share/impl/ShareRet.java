/*
 * Holds result codes grouped by channel, with 1000s for QQ, 2000s for WX and 3000s for BBS, and
 * the ShareType enum names the channel.
 */
package com.tencent.ysdk.module.share.impl;

/**
 * A share's outcome: SUCCESS or the channel's error code with its message, the channel, whether
 * the image was a screen capture, the caller's extInfo and, for a link share, the link.
 */
public class ShareRet {
    public static final int SUCCESS = 0;
    public static final int ERR_QQ_ERR_USER_CANCEL = 1001;
    public static final int ERR_QQ_ERR_COMM = 1002;
    /** WX's answers -1 to -5 in turn, then any other. */
    public static final int ERR_WX_ERR_ERR_COMM = 2001;
    public static final int ERR_WX_ERR_USER_CANCEL = 2002;
    public static final int ERR_WX_ERR_SENT_FAILED = 2003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 2004;
    public static final int ERR_WX_ERR_UNSUPPORT = 2005;
    public static final int ERR_WX_ERR_UNKNOWN = 2006;
    public static final int ERR_BBS_USER_CANCEL = 3001;
    public static final int ERR_BBS_ERR_COMM = 3002;

    /** The channel: an image share to one of five targets, or a link share to one of four. */
    public enum ShareType {
        /**
         * The image targets come first and the URL ones last, so inserting a value shifts the
         * ordinals, and any stored ordinal would then read as the wrong channel.
         */
        QQFriend, QZone, WXFriend, WXTimeLine, BBS, QQFriendURL, QZoneURL, WXFriendURL, WXTimeLineURL
    }

    /**
     * Either SUCCESS (0) or one of the ERR_ codes above.
     */
    public int retCode;
    public String retMsg = "";
    public ShareType shareType;
    public boolean isFromCap;
    public String extInfo = "";
    public String url = "";

    @Override
    public String toString() {
        // Prints every field, extInfo and url included.
        return "ShareRet{retCode=" + retCode + ", retMsg=" + retMsg + ", shareType=" + shareType + ", isFromCap="
                + isFromCap + ", extInfo=" + extInfo + ", url=" + url + "}";
    }
}
