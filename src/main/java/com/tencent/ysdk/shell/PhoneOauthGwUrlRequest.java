/*
 * A query on the "/phone/gw_url" path for the phone platform, answered by a
 * PhoneOauthGwUrlResponse that is handed to the caller's callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Asks the backend for the operator gateway URLs of a phone one-click login and the token that
 * ties their answers to this request.
 */
public class PhoneOauthGwUrlRequest extends QueryRequest<PhoneOauthGwUrlResponse> {
    public PhoneOauthGwUrlRequest(ResponseCallback callback) {
        super("/phone/gw_url", "", ePlatform.Phone, "", new PhoneOauthGwUrlResponse(), callback);
    }
}
