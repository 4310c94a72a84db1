/*
 * Parses the common fields, then wraps each features entry in an IconFeature, in array order.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's feature list for the immersive icon.
 */
public class IconResponse extends BaseResponse {
    public List features = new ArrayList();

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        JSONArray list = json.optJSONArray("features");
        // A missing features array leaves the list empty rather than failing.
        for (int i = 0; list != null && i < list.length(); i++) {
            features.add(new IconFeature(list.optJSONObject(i)));
        }
    }

    @Override
    public String toString() {
        // Logs the count, not the feature contents.
        return "IconResponse{ret=" + ret + ", msg='" + msg + "', features=" + features.size() + "}";
    }
}
