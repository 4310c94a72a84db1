/*
 * Builds the query as "phone=" plus the URL-encoded number, with the phone platform and no openid,
 * and fills a SendSmsVerifyCodeResponse for the callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Has the backend send a login code by SMS to the number.
 */
public class SendSmsVerifyCodeRequest extends QueryRequest<SendSmsVerifyCodeResponse> {
    public SendSmsVerifyCodeRequest(String phone, ResponseCallback<SendSmsVerifyCodeResponse> callback) {
        super("/sms/send_code", "phone=" + UrlEncoder.encode(phone), ePlatform.Phone, "", new SendSmsVerifyCodeResponse(), callback);
    }
}
