/*
 * Builds the SMS verify request for /sms/verify_code on the phone platform, and its answer fills a
 * fresh AuthResult. UrlEncoder encodes each value, so a null phone, seq or code is sent as an
 * empty value.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Logs in with the SMS code the player typed, for the number and the sending it answers.
 */
public class SmsLoginRequest extends QueryRequest<AuthResult> {
    public SmsLoginRequest(String phone, String smsSeq, String code, ResponseCallback<AuthResult> callback) {
        super("/sms/verify_code", "phone=" + UrlEncoder.encode(phone) + "&smsSeq=" + UrlEncoder.encode(smsSeq)
                + "&code=" + UrlEncoder.encode(code), ePlatform.Phone, "", new AuthResult(), callback);
    }
}
