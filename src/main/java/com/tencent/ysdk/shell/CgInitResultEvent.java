/*
 * Builds the init-result game event: each setter adds one key to the builder's JSON object, and
 * build wraps that object as a CG_YSDK_INIT_RESULT GameEvent.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the cloud host that the SDK came up: the app id and the loaded plugin's version.
 */
public class CgInitResultEvent {
    public static class Builder {
        private final JSONObject params = new JSONObject();

        /**
         * Setters return the builder so calls chain; JSONObject.put's JSONException is passed on
         * to the caller.
         */
        public Builder setAppId(String appId) throws JSONException {
            params.put("appId", appId);
            return this;
        }

        public Builder setPluginVersion(String version) throws JSONException {
            params.put("pluginVersion", version);
            return this;
        }

        public GameEvent build() {
            return new GameEvent("CG_YSDK_INIT_RESULT", params);
        }
    }
}
