/*
 * Parses the gateway URL lookup reply into common fields, a token and the urlList array, keeping
 * only the items that pass UrlItem.isValid.
 */
package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本机号码一键校验网关地址查询
 *
 */
public class PhoneOauthGwUrlResponse extends BaseResponse {
  private final List urlList = new ArrayList();
  public int errorCode;
  private String token = "";

  public PhoneOauthGwUrlResponse() {}

  public List getUrlList() {
    return urlList;
  }

  public String getToken() {
    return token;
  }

  @Override
  public void handleResponse(JsonObjectWrapper json) {
    // A null json leaves every field untouched.
    if (json != null) {
      parseCommon(json);
      token = json.optString("token");
      JSONArray url_list_json_arr = json.optJSONArray("urlList");

      if (url_list_json_arr != null) {
        for (int i = 0; i < url_list_json_arr.length(); ++i) {
          UrlItem urlItem = UrlItem.fromJson(url_list_json_arr.optJSONObject(i));
          if (UrlItem.isValid(urlItem)) {
            urlList.add(urlItem);
          }
        }
      }

      // An absent array, an empty one, or one with no valid items all end here. This overrides
      // whatever ret parseCommon set with 104000 and errorCode 104003.
      if (urlList.size() == 0) {
        ret = 104000;
        errorCode = 104003;
        msg = "phone oauth gw url empty";
      }
    }
  }
}
