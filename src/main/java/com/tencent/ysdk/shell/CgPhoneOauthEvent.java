/*
 * Packs the gateway URL list and a request token into a CG_YSDK_PHONE_OAUTH_GET_GW_TOKEN_LIST game
 * event.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the cloud host's player device to fetch the operator gateway URLs over its own network;
 * the host answers with the gateway tokens and the same token.
 */
public class CgPhoneOauthEvent extends GameEvent {
    public CgPhoneOauthEvent(List urlList, String token) {
        super("CG_YSDK_PHONE_OAUTH_GET_GW_TOKEN_LIST", params(urlList, token));
    }

    private static JSONObject params(List urlList, String token) {
        JSONArray urls = new JSONArray();
        // The list is raw, so each element is cast to UrlItem and any other type throws
        // ClassCastException; an empty list sends an empty array.
        for (Object item : urlList) {
            urls.put(((UrlItem) item).json);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("urlList", urls);
        return new JSONObject(params);
    }
}
