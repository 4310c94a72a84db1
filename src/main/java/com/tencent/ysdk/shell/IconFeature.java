/*
 * Reads one feature entry of the icon response by field name; an absent string field comes back as
 * an empty string and an absent red as false, so a feature with no red_key gets an empty key.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * One feature of the immersive icon: the game's tag for it, the SDK's own tag (inner_tag), the page
 * it opens and its red point, which red_key names.
 */
public class IconFeature {
    private final JSONObject json;

    public IconFeature(JSONObject json) {
        this.json = json;
    }

    public String getTag() {
        return json.optString("tag");
    }

    public String getInnerTag() {
        return json.optString("inner_tag");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public boolean isRed() {
        return json.optBoolean("red");
    }

    public String getRedPointKey() {
        return json.optString("red_key");
    }
}
