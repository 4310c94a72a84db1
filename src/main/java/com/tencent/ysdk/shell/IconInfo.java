/*
 * Reads a temporary icon picture's JSON. getKey is null when absent, the URL is empty when absent,
 * and a missing duration reads as 0, so a missing extra_seconds adds nothing.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * A picture the backend puts on the icon for a while: show_seconds plus extra_seconds, then the
 * icon goes back to its own.
 */
public class IconInfo {
    private final JSONObject json;

    public IconInfo(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        return json.optString("key", null);
    }

    public String getIconUrl() {
        return json.optString("url");
    }

    public int getShowSeconds() {
        return json.optInt("show_seconds");
    }

    public int getExtraSeconds() {
        return json.optInt("extra_seconds");
    }
}
