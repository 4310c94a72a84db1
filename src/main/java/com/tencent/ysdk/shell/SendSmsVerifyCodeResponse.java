/*
 * Reads the reply to a send-SMS-code request into fields. handleResponse parses the common fields
 * and stops if ret is non-zero; otherwise it takes smsSeq from the top level and the rest from the
 * "data" object. parseData turns a missing data object or a non-zero code into ret 1 with a flag
 * and message.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * 发送手机验证码响应结果
 */
public class SendSmsVerifyCodeResponse extends BaseResponse {
    public int flag;
    private int code;
    private String messageId;
    private String smsSeq;
    private String session;
    private int feeNum;
    private String smsMsg;


    private void parseData(JsonObjectWrapper json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            ret = 1;
            flag = 104006;
            msg = "get sms code return empty";
            return;
        }
        // optInt yields 0 when "code" is absent, so a data object without it counts as success.
        code = data.optInt("code");
        messageId = data.optString("messageid");
        smsMsg = data.optString("msg");
        session = data.optString("session");
        feeNum = data.optInt("fee_num");
        if (code == 0) {
            // success
        } else {
            ret = 1;
            // Code -14 maps to flag 104012, and any other non-zero code maps to 104007.
            if (code == -14) {
                flag = 104012;
            } else {
                flag = 104007;
            }
            msg = "get sms fail";
        }

    }

    public String getMessageId() {
        return messageId;
    }

    public String getSmsSeq() {
        return smsSeq;
    }

    @Override
    public void handleResponse(JsonObjectWrapper json) {
        super.parseCommon(json);
        if (ret != 0) {
            return;
        }

        // smsSeq is read before parseData, so it is kept even when the data part fails.
        smsSeq = json.optString("smsSeq");
        parseData(json);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SendSmsVerifyCodeResponse{" +
                "code=" + code +
                ", messageid='" + messageId + '\'' +
                ", smsSeq='" + smsSeq + '\'' +
                ", session='" + session + '\'' +
                ", feeNum=" + feeNum +
                ", smsMsg='" + smsMsg + '\'' +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
