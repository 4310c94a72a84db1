/*
 * Parses the common fields, then keeps the answer's data object.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The backend's answer to a MemberRequest: ret, msg and the operation's data.
 */
public class MemberResponse extends BaseResponse {
    private JSONObject data = new JSONObject();

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
        JSONObject got = json.optJSONObject("data");
        // A missing or non-object data becomes an empty object, so getData never answers null.
        data = got == null ? new JSONObject() : got;
    }

    public JSONObject getData() {
        return data;
    }
}
