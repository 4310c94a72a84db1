/*
 * Reads the backend's login ad answer: parseCommon takes the common fields, and an "ad" object,
 * when there is one, replaces the default empty AdInfo.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The backend's login ad; an answer without one has an empty AdInfo.
 */
public class AdInfoResponse extends BaseResponse {
    public AdInfo adInfo = new AdInfo(new JSONObject());

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        JSONObject ad = json.optJSONObject("ad");
        // Without an "ad" object, adInfo keeps its empty default, so callers never get null.
        if (ad != null) {
            adInfo = new AdInfo(ad);
        }
    }

    @Override
    public String toString() {
        return "AdInfoResponse{ret=" + ret + ", msg=" + msg + ", " + adInfo + "}";
    }
}
