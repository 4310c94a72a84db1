/*
 * Reads only the common fields of a privilege query's answer, through parseCommon.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to a privilege query: ret 0 when the player's privileges were found.
 */
public class PrivilegeInfoResponse extends BaseResponse {
    @Override
    public void handleResponse(JsonObjectWrapper json) {
        parseCommon(json);
    }
}
