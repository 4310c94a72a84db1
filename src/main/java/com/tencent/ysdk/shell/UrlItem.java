/*
 * Wraps one gateway entry from the backend's JSON, keeping the raw object beside its url.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * One operator gateway of a one-click login: its URL, in the JSON the backend gave.
 */
public class UrlItem {
    public final String url;
    final JSONObject json;

    private UrlItem(JSONObject json) {
        this.json = json;
        // optString gives "" when "url" is missing, so such an item fails isValid.
        this.url = json.optString("url");
    }

    public static UrlItem fromJson(JSONObject json) {
        // A null object gives a null item, and isValid treats that as invalid.
        return json == null ? null : new UrlItem(json);
    }

    public static boolean isValid(UrlItem item) {
        return item != null && !StringUtils.isEmpty(item.url);
    }
}
