/*
 * Parses a WeChat first-login reply into public fields: tokens, expiry, openid, channel, pf
 * values, nickname, a check flag and two optional nested JSON objects. `handleResponse` runs the
 * base class parsing first and reads `errorCode`. It fills the fields only when `ret` is 0 or
 * `errorCode` is 1200, and otherwise just logs the raw reply. Parse errors are caught and logged,
 * so callers receive a partly filled object rather than an exception.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

public class WXFirstLoginResponse extends BaseResponse {
    private static final String TAG = "YSDK_USER_WX";

    public String accessToken;
    public int atkExpire;
    public String refreshToken;
    public String openid;
    public int firstLogin;
    public String regChannel;
    public String pfKey;
    public String pf;
    public String nickname;

    /**
     * -1 means the reply carried no `checkTokenFlag`. The constructor and the parser both use -1
     * for that case.
     */
    public int checkTokenFlag;
    /** The backend's detail code beside ret; 1200 is a user with no real-name record. */
    public int errorCode;

    /**
     * 判定信息，JSONObject
     */
    public JSONObject judgeLoginData;
    /**
     * 游客登录授权信息，JSONObject
     */
    public JSONObject visitorLoginData;

    /**
     * String fields start empty, so `toString` prints empty values rather than null before
     * parsing. The int fields other than `checkTokenFlag` stay 0, and both `JSONObject` fields
     * stay null unless the reply supplies them.
     */
    public WXFirstLoginResponse() {
        accessToken = "";
        refreshToken = "";
        openid = "";
        regChannel = "";
        pfKey = "";
        pf = "";
        checkTokenFlag = -1;
        nickname = "";
    }

    /**
     * Fields are read in order with `getString`/`getInt`, which throw on a missing key. The catch
     * then stops parsing, so earlier fields keep their new values and later ones keep their
     * defaults. For example, if "pf" is missing, `accessToken` through `pfKey` are set, `pf` and
     * `nickname` stay "", and neither nested object is parsed.
     */
    private void parseWXFirstLoginResponse(JSONObject jsonData) {
        Logger.info(TAG, "parseWXFirstLoginResponse");
        try {
            accessToken = jsonData.getString("atk");
            atkExpire = jsonData.getInt("atk_expire");
            firstLogin = jsonData.getInt("first");
            openid = jsonData.getString("openid");
            refreshToken = jsonData.getString("rtk");
            regChannel = jsonData.getString("regChannel");
            pfKey = jsonData.getString("pfKey");
            pf = jsonData.getString("pf");
            nickname = jsonData.getString("nick_name");

            if(jsonData.has("checkTokenFlag")){
                checkTokenFlag = jsonData.getInt("checkTokenFlag");
            } else {
                checkTokenFlag = -1;
            }

            if(jsonData.has("judgeLoginData")){
                // The nested data is read as text and parsed again. A JSON null comes back as the
                // text "null", and that or an empty string leaves the field null instead of
                // failing the parse.
                String judgeStr = jsonData.getString("judgeLoginData");
                if(!TextUtils.isEmpty(judgeStr) && !"null".equalsIgnoreCase(judgeStr)){
                    judgeLoginData = new JSONObject(judgeStr);
                }
            }

            if(jsonData.has("visitorLoginData")){
                String visitorLoginStr = jsonData.optString("visitorLoginData");
                if(!TextUtils.isEmpty(visitorLoginStr) && !"null".equalsIgnoreCase(visitorLoginStr)){
                    visitorLoginData = new JSONObject(visitorLoginStr);
                }
            }

            // The whole reply, tokens included, is logged only in debug mode.
            if (SdkContext.getInstance().isDebug()) {
                Logger.info("YSDK_RSP", "parseQQUserCheckSuccRespones: " + jsonData.toString());
            }
            Logger.info(TAG, "checkTokenFlag : " + checkTokenFlag);
        } catch (Throwable ex) {
            Logger.error(TAG, "JSONException : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void handleResponse(JsonObjectWrapper jsonData) {
        // The base class sets ret; errorCode is read beside it. The checks below depend on both.
        parseCommon(jsonData);
        // `optInt` yields 0 when the key is absent, so a missing code never matches 1200.
        errorCode = jsonData.optInt("errorCode");
        String output;

        // On success the fields are parsed and the method returns without logging a warning.
        if (0 == ret) { // 普通业务处理
            parseWXFirstLoginResponse((JSONObject) jsonData);
            return;
        } else if (1200 == errorCode) { // 未实名
            parseWXFirstLoginResponse((JSONObject) jsonData);

            output = "User_NotRegisterRealName";
        } else {
            output = jsonData.toString();
        }
        Logger.warn(TAG, output);
    }

    @Override
    public String toString() {
        // Builds "&key=value" pairs appended to the base class text. Despite the variable name the
        // result is not JSON, and it includes the token values.
        String json = "";
        json += "&accessToken=" + accessToken;
        json += "&expired=" + atkExpire;
        json += "&refreshToken=" + refreshToken;
        json += "&openid=" + openid;
        json += "&first=" + firstLogin;
        json += "&regChannel=" + regChannel;
        json += "&pfKey=" + pfKey;
        json += "&pf=" + pf;
        json += "&nickname=" + nickname;
        json += "&checkTokenFlag=" + checkTokenFlag;
        json = "WXFirstLoginResponse json: " + json;

        return super.toString() + json;
    }
}
