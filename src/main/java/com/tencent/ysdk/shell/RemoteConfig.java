/*
 * Fetches the backend config on each sendConfigRequest and applies it in place. On success the
 * "config" object's switches go to SwitchManager and two delays are updated. A delay whose key is
 * missing keeps its current value. Until one answer succeeds, isConfigReady is false and the
 * getters return the defaults of 3 and 5 seconds.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONObject;

/**
 * The SDK's settings from the backend: sendConfigRequest fetches them (the answer's "config") and
 * hands the switches to SwitchManager, which keeps them.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();
    /**
     * Only ever set to true, and never reset once set.
     */
    private boolean configReady;
    private int msgRetryDelay = 3;
    private int tipsDelaySec = 5;

    public static RemoteConfig getInstance() {
        return instance;
    }

    public void sendConfigRequest() {
        // Empty query, no platform and no openid, so only the common parameters go with the
        // request.
        RequestDispatcher.getInstance().dispatch(new QueryRequest<>("/config", "", ePlatform.None, "",
                new JsonRequest.Response(), new ResponseCallback<JsonRequest.Response>() {
                    @Override
                    public void onResponse(JsonRequest.Response response) {
                        // A failed request may carry no JSON, so a null json counts as a missing
                        // config.
                        JSONObject config = response.json == null ? null : response.json.optJSONObject("config");
                        // Either failure leaves the switches, the delays and configReady as they
                        // were.
                        if (response.ret != 0 || config == null) {
                            Logger.warn("YSDK_CONFIG", "config not fetched: " + response.ret + " " + response.msg);
                            return;
                        }
                        SwitchManager.getInstance().parseSwitches(config);
                        // optInt falls back to the current value, so a config without
                        // msg_retry_delay keeps 3, or whatever an earlier answer set.
                        msgRetryDelay = config.optInt("msg_retry_delay", msgRetryDelay);
                        tipsDelaySec = config.optInt("tips_delay_sec", tipsDelaySec);
                        // Set only after the switches and delays are in place.
                        configReady = true;
                    }
                }));
    }

    /** Whether the backend's settings have arrived. */
    public boolean isConfigReady() {
        return configReady;
    }

    /** Seconds before an after-pay message request is tried once more. */
    public int getMsgRetryDelay() {
        return msgRetryDelay;
    }

    /** Seconds a message's tips bubble with a button stays, when its type lets it go by itself. */
    public int getTipsDelaySec() {
        return tipsDelaySec;
    }
}
