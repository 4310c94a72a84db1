/*
 * Built with fromParams and then filled by setters for the ticket, the extra facts and the start
 * time; the ticket starts as an empty string and the timestamp as 0.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * A successful cloud login: the launch info it was for, the backend's ticket and extra facts, and
 * when it started.
 */
public class LoginInfo {
    private LoginParams cgInfo;
    private String ticket = "";
    /**
     * setExtra turns null into an empty object, so getExtra never answers null.
     */
    private JSONObject extra = new JSONObject();
    private long timestamp;

    public static LoginInfo fromParams(LoginParams params) {
        LoginInfo info = new LoginInfo();
        info.cgInfo = params;
        return info;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra == null ? new JSONObject() : extra;
    }

    public int getLoginMode() {
        // Reads from the launch params, so it needs an instance made by fromParams with non-null
        // params.
        return cgInfo.getLoginMode();
    }

    public LoginParams getCgInfo() {
        return cgInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTicket() {
        return ticket;
    }

    public JSONObject getExtra() {
        return extra;
    }
}
