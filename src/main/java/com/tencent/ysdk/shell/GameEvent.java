/*
 * Holds one game event name with its JSON params and turns them into a single JSON object string
 * for the cloud host.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the game sends the cloud host: its name and its params, as {"event", "params"}.
 */
public class GameEvent {
    private final String event;
    private final JSONObject params;

    public GameEvent(String event, JSONObject params) {
        this.event = event;
        this.params = params;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("event", event).put("params", params).toString();
    }
}
