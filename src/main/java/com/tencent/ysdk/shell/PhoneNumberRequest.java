/*
 * Requests a phone number from the /sms/get_phone_number endpoint. Subclasses choose the data type
 * and the response class, and both success and error are parsed into that class and passed to the
 * same callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

public abstract class PhoneNumberRequest
    extends BaseRequest
{
    protected String msgId;
    protected ResponseCallback callback;
    private String tokenList;
    
    public PhoneNumberRequest(String token, String msgID, ResponseCallback callback)
    {
        super("/sms/get_phone_number");
        this.tokenList = token;
        this.msgId = msgID;
        this.callback = callback;
    }
    
    protected abstract int getDataType();
    
    @Override
    protected void onError(int statusCode, String msg)
    {
        Logger.debug("YSDK.Phone", "getPhone statusCode= " + statusCode);
        BaseResponse response = createResponse();
        response.parseError(statusCode, msg);
        // Both paths read the callback once into a local and skip delivery when it is null.
        ResponseCallback back = callback;
        if (back != null) {
            back.onResponse(response);
        }
    }
    
    protected abstract BaseResponse createResponse();
    
    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json)
    {
        BaseResponse response = createResponse();
        response.parseResponse(statusCode, json);
        ResponseCallback back = callback;
        if (back != null) {
            back.onResponse(response);
        }
    }
    
    @Override
    protected String getUrl()
    {
        // The query is built as ?&dataType=N&tokenList=...&msgID=..., with token and message id
        // URL-encoded. Extra params and common Phone-platform params are appended, and the result
        // follows the base URL. If the common params throw, an empty URL is returned.
        String url;
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append("?&dataType=");
        sb.append(getDataType());
        sb.append("&tokenList=");
        sb.append(UrlEncoder.encode(this.tokenList));
        sb.append("&msgID=");
        sb.append(UrlEncoder.encode(this.msgId));
        ExtraParams.append(sb);
        try {
            url = getCommonParams(ePlatform.Phone, "");
        } catch (Exception e) {
            Logger.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // the query carries the token list, so only the data type is logged
        Logger.debug("YSDK.Phone", "dataType=" + getDataType());
        return (getBaseUrl() + sb.append(url).toString());
    }
}
