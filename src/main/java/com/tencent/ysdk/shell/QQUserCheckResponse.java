/*
 * Holds a QQ user check result. handleResponse parses the common fields first and reads the body
 * only when ret is 0, filling the account fields and two optional nested JSON objects.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

public class QQUserCheckResponse extends BaseResponse{

    public int first;
    public String msg="";
    public String openid="";
    public  String openkey="";
    public String pf="";
    public  String pfKey="";
    public String regChannel="";
	private JSONObject judgeLoginData;
	private JSONObject visitorLoginData;
	public JSONObject getJudgeLoginData() {
		return judgeLoginData;
	}

	public JSONObject getVisitorLoginData(){
		return visitorLoginData;
	}
	public QQUserCheckResponse(){

    }

    private void parseQQUserCheck(JsonObjectWrapper jsonObject) {
        // All fields are read in one try, so the first failure stops parsing. Earlier fields keep
        // their parsed values, later ones keep their defaults, and the error is only printed.
        try {
            first=jsonObject.getInt("first");
            msg=jsonObject.getString("msg");
            openid=jsonObject.getString("openid");
            openkey=jsonObject.getString("openkey");
            pf=jsonObject.getString("pf");
            pfKey=jsonObject.getString("pfKey");
            regChannel=jsonObject.getString("regChannel");

			if (jsonObject.has("judgeLoginData")){
				String jsonObjAccount = jsonObject.getString("judgeLoginData");
				// A missing key, an empty value or the literal text null in any case leaves the
				// object null.
				if(!TextUtils.isEmpty(jsonObjAccount) && !("null".equalsIgnoreCase(jsonObjAccount))) {
					judgeLoginData = new JSONObject(jsonObjAccount);
				}
			}
			if (jsonObject.has("visitorLoginData")){
				String visitorObject = jsonObject.optString("visitorLoginData");
				if(!TextUtils.isEmpty(visitorObject) && !"null".equalsIgnoreCase(visitorObject)) {
					visitorLoginData = new JSONObject(visitorObject);
				}
			}

            // The full body is logged only when SdkContext reports debug mode.
            if (SdkContext.getInstance().isDebug()) {
                Logger.debug("YSDK_RSP", "parseQQUserCheckSuccRespones: " + jsonObject.toString());
            }
        }catch (Throwable t){
            t.printStackTrace();
        }


    }

    @Override
    public void handleResponse(JsonObjectWrapper objQQUserCheckResponse) {
        super.parseCommon(objQQUserCheckResponse);
        if (this.ret == 0) {
            parseQQUserCheck(objQQUserCheckResponse);
        } else {
            Logger.info("YSDK_USER_GUEST", objQQUserCheckResponse.toString());
        }
    }
}
