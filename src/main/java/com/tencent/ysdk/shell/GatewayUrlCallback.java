/*
 * Receives the gateway tokens on the main thread and sends them, with the URL answer's token, in
 * one RetrieveAccessTokenRequest. It then either opens PhoneLoginTipsDialog or falls back through
 * the strategy's notifyResult.
 */
package com.tencent.ysdk.shell;

import java.util.List;

/**
 * Goes on with a gateway one-click login once the gateways answered: their tokens are traded for
 * the operator's grant, which the tips dialog offers the player. Without either, the strategy
 * ends with status 0, so the SMS code is used.
 */
public class GatewayUrlCallback implements GatewayUrlResolver.Callback {
    private final GatewayOauthStrategy strategy;
    private final PhoneOauthGwUrlResponse response;

    public GatewayUrlCallback(GatewayOauthStrategy strategy, PhoneOauthGwUrlResponse response) {
        this.strategy = strategy;
        this.response = response;
    }

    @Override
    public void onResolved(final List<String> gwTokenList) {
        // No gateway answered with a token, so no grant request is sent.
        if (gwTokenList.isEmpty()) {
            strategy.notifyResult();
            return;
        }
        RequestDispatcher.getInstance().dispatch(new RetrieveAccessTokenRequest(gwTokenList, response.getToken(),
                new ResponseCallback<RetrieveAccessTokenResponse>() {
                    @Override
                    public void onResponse(RetrieveAccessTokenResponse grant) {
                        if (grant.ret != 0) {
                            strategy.notifyResult();
                        } else {
                            // The dialog gets the strategy's listener as it is at this moment, so
                            // it reaches the latest login caller.
                            new PhoneLoginTipsDialog(gwTokenList, grant, strategy.listener).show();
                        }
                    }
                }));
    }
}
