/*
 * Holds one login ad read from a JSON object: the picture URL, the URL a tap opens, and the window
 * of time it may show in.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The login ad: its picture, the page a tap opens, and the time it may show in (milliseconds).
 */
public class AdInfo {
    private final String imageUrl;
    private final String actionUrl;
    private final long startTime;
    private final long endTime;

    /**
     * Missing keys never throw, because optString falls back to an empty string and optLong to 0.
     * An empty object therefore gives an ad with empty URLs and a 0..0 window, which is the
     * default AdInfoResponse starts with.
     */
    AdInfo(JSONObject json) {
        imageUrl = json.optString("image_url");
        actionUrl = json.optString("action_url");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "AdInfo{image=" + imageUrl + ", action=" + actionUrl + ", " + startTime + ".." + endTime + "}";
    }
}
