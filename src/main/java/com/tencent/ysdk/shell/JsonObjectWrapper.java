/*
 * Subclasses JSONObject only to give backend answers their own type; the constructor throws
 * JSONException when the text is not a JSON object.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backend answer's JSON object.
 */
public class JsonObjectWrapper extends JSONObject {
    public JsonObjectWrapper(String json) throws JSONException {
        super(json);
    }
}
