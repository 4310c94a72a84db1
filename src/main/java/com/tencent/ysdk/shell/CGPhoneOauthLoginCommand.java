/*
 * Relays the host's phone one-click answer as an in-app broadcast, carrying the event's JSON text
 * under the "result" extra that CgPhoneOauthResult.fromIntent reads.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The host's answer to the phone one-click request: broadcast in the app for the waiting
 * PhoneOauthStrategy.
 */
public class CGPhoneOauthLoginCommand extends CGCommand {
    /**
     * Receivers must register for this exact action to get the answer.
     */
    static final String ACTION = "com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT";

    public CGPhoneOauthLoginCommand(String params) {
        super(params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(ACTION).putExtra("result", params.toString());
        LocalBroadcastHelper.getInstance(SdkContext.getInstance().getContext()).sendBroadcast(intent);
    }
}
