/*
 * Sends the gateway tokens, joined with commas, and the token, each URL-encoded, to the phone
 * endpoint.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.List;

/**
 * Trades the gateway tokens of a one-click request for the operator's grant: the number, masked,
 * and the message id that logs in with it.
 */
public class RetrieveAccessTokenRequest extends QueryRequest<RetrieveAccessTokenResponse> {
    public RetrieveAccessTokenRequest(List gwTokenList, String token, ResponseCallback callback) {
        // Tokens a and b become "a,b" before encoding; the phone platform and an empty openid go
        // to the common parameters.
        super("/phone/retrieve_access_token", "tokenList=" + UrlEncoder.encode(TextUtils.join(",", gwTokenList))
                + "&token=" + UrlEncoder.encode(token), ePlatform.Phone, "", new RetrieveAccessTokenResponse(), callback);
    }
}
