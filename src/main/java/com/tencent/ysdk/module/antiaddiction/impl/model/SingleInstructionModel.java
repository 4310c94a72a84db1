/*
 * Reads one instruction from its JSON with the opt getters, so a missing key never throws: an
 * absent number becomes 0 and an absent string becomes empty. AntiAddictRet then copies these
 * fields.
 */
package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One anti-addiction instruction as the backend sends it.
 */
public class SingleInstructionModel {
    public final int type;
    public final String title;
    public final String msg;
    public final int modal;
    public final String ruleFamily;
    public final String url;

    public SingleInstructionModel(JSONObject json) {
        type = json.optInt("type");
        title = json.optString("title");
        msg = json.optString("msg");
        modal = json.optInt("modal");
        ruleFamily = json.optString("ruleFamily");
        url = json.optString("url");
    }
}
