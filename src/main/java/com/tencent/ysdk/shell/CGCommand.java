/*
 * Each host event becomes a subclass whose constructor parses the event text once and whose
 * execute acts on it.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * What the cloud host asked the SDK to do, with the event's params (a JSON object; none is
 * empty), run off the host's callback thread.
 */
public abstract class CGCommand {
    protected final JSONObject params;

    protected CGCommand(String params) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (Exception e) {
            json = new JSONObject();
        }
        this.params = json;
    }

    public abstract void execute();
}
