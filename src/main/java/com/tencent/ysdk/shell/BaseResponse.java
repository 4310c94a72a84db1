/*
 * Backend answers share the ret and msg fields: parseCommon fills them from the answer's top
 * level, parseError fills them from a failed transport, and parseResponse hands the JSON to the
 * subclass's handleResponse.
 */
package com.tencent.ysdk.shell;

/**
 * A backend answer: ret 0 is success, any other value the backend's or the transport's error,
 * with msg telling why. Subclasses read their fields in handleResponse.
 */
public abstract class BaseResponse {
    /**
     * Stays -1 until an answer or an error sets it, so an untouched response never reads as
     * success.
     */
    public int ret = -1;
    public String msg = "";

    /** Reads an answer that arrived with this HTTP status. */
    public void parseResponse(int statusCode, JsonObjectWrapper json) {
        handleResponse(json);
    }

    /** Sets ret and msg from the answer. */
    public void parseCommon(JsonObjectWrapper json) {
        ret = json.optInt("ret", -1);
        msg = json.optString("msg", "");
    }

    /** An answer that did not arrive. */
    public void parseError(int code, String message) {
        ret = code;
        msg = message == null ? "" : message;
    }

    public abstract void handleResponse(JsonObjectWrapper json);
}
