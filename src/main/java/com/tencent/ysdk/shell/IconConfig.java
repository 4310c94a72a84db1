/*
 * Wraps the icon config JSON with typed getters that fall back to defaults when a field is absent.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the floating icon looks, as the backend's icon config gives it: a picture (url) or a set of
 * frames (frames_key, frame_urls) that FrameCache keeps, shown for show_seconds.
 */
public class IconConfig {
    private final JSONObject json;

    public IconConfig(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        // Returns null rather than an empty string when the key is missing.
        return json.optString("key", null);
    }

    public String getIconUrl() {
        return json.optString("url");
    }

    public String getFramesKey() {
        return json.optString("frames_key");
    }

    public int getFrameCount() {
        // There is no separate count field; a config without frame_urls yields 0, and
        // FrameCache.fetch and hasFrames treat that as no frame set.
        return getFrameUrls().length();
    }

    public JSONArray getFrameUrls() {
        JSONArray urls = json.optJSONArray("frame_urls");
        return urls == null ? new JSONArray() : urls;
    }

    public int getShowSeconds() {
        return json.optInt("show_seconds");
    }

    public boolean isAutoPlay() {
        return json.optBoolean("auto_play", true);
    }
}
