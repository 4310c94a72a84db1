/*
 * Wraps the broadcast JSON so callers can read the token, the gateway tokens and success without
 * handling parse errors.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.ysdk.libware.file.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud host's answer to a phone one-click request, from its broadcast: ret 0 with the
 * gateway tokens, and the token of the request it answers.
 */
public class CgPhoneOauthResult {
    /**
     * Starts empty, so a missing or malformed extra leaves a result whose ret reads -1 and whose
     * token is empty.
     */
    private JSONObject result = new JSONObject();

    public static CgPhoneOauthResult fromIntent(Intent intent) {
        CgPhoneOauthResult oauthResult = new CgPhoneOauthResult();
        try {
            oauthResult.result = new JSONObject(intent.getStringExtra("result"));
        } catch (Exception e) {
            Logger.warn("YSDK.Phone", "bad phone oauth result " + e);
        }
        return oauthResult;
    }

    public String getToken() {
        return result.optString("token");
    }

    public boolean isSuccess() {
        // Needs both ret 0 and at least one token, so {"ret":0,"gwTokenList":[]} is not a success.
        return result.optInt("ret", -1) == 0 && !getGwTokenList().isEmpty();
    }

    public List<String> getGwTokenList() {
        // Rebuilt from the JSON on every call; a missing array gives an empty list.
        List<String> tokens = new ArrayList<>();
        JSONArray list = result.optJSONArray("gwTokenList");
        for (int i = 0; list != null && i < list.length(); i++) {
            tokens.add(list.optString(i));
        }
        return tokens;
    }

    @Override
    public String toString() {
        // Shows only the number of tokens, not the tokens themselves.
        return "CgPhoneOauthResult{ret=" + result.optInt("ret", -1) + ", tokens=" + getGwTokenList().size() + "}";
    }
}
