package com.tencent.ysdk.shell;

import java.util.List;

/**
 * Goes on with a gateway one-click login once the gateways answered: their tokens are traded for
 * the operator's grant, which the tips dialog offers the player. Without either, the provider
 * ends with status 0, so the SMS code is used.
 */
public class GatewayUrlCallback implements GatewayUrlResolver.Callback {
    private final GatewayUrlProvider provider;
    private final PhoneOauthGwUrlResponse response;

    public GatewayUrlCallback(GatewayUrlProvider provider, PhoneOauthGwUrlResponse response) {
        this.provider = provider;
        this.response = response;
    }

    @Override
    public void onResolved(final List<String> gwTokenList) {
        if (gwTokenList.isEmpty()) {
            provider.notifyResult();
            return;
        }
        RequestDispatcher.getInstance().dispatch(new RetrieveAccessTokenRequest(gwTokenList, response.getToken(),
                new ResponseCallback<RetrieveAccessTokenResponse>() {
                    @Override
                    public void onResponse(RetrieveAccessTokenResponse grant) {
                        if (grant.ret != 0) {
                            provider.notifyResult();
                        } else {
                            new PhoneLoginTipsDialog(gwTokenList, grant, provider.listener).show();
                        }
                    }
                }));
    }
}
