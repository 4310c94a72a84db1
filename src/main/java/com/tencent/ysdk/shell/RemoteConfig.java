package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

/**
 * The SDK's settings from the backend: sendConfigRequest fetches them and hands the switches to
 * SwitchManager, which keeps them.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();
    private boolean configReady;
    private int msgRetryDelay = 3;
    private int tipsDelaySec = 5;

    public static RemoteConfig getInstance() {
        return instance;
    }

    public void sendConfigRequest() {
        RequestDispatcher.getInstance().dispatch(new ConfigRequest(new ResponseCallback<ConfigRequest.Response>() {
            @Override
            public void onResponse(ConfigRequest.Response response) {
                if (response.ret != 0 || response.config == null) {
                    Logger2.warn("YSDK_CONFIG", "config not fetched: " + response.ret + " " + response.msg);
                    return;
                }
                SwitchManager.getInstance().parseSwitches(response.config);
                msgRetryDelay = response.config.optInt("msg_retry_delay", msgRetryDelay);
                tipsDelaySec = response.config.optInt("tips_delay_sec", tipsDelaySec);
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

    /** The config request: the backend answers the app's settings in "config". */
    static class ConfigRequest extends BaseRequest {
        private final ResponseCallback<Response> callback;

        static class Response extends BaseResponse {
            JSONObject config;

            @Override
            public void handleResponse(JsonObjectWrapper json) {
                parseCommon(json);
                config = json.optJSONObject("config");
            }
        }

        ConfigRequest(ResponseCallback<Response> callback) {
            super("/config");
            this.callback = callback;
        }

        @Override
        protected String getUrl() {
            try {
                return getBaseUrl() + "?" + getCommonParams(ePlatform.None, "").substring(1);
            } catch (Exception e) {
                return getBaseUrl();
            }
        }

        @Override
        protected void onResponse(int statusCode, JsonObjectWrapper json) {
            Response response = new Response();
            response.parseResponse(statusCode, json);
            callback.onResponse(response);
        }

        @Override
        protected void onError(int statusCode, String errorMessage) {
            Response response = new Response();
            response.parseError(statusCode, errorMessage);
            callback.onResponse(response);
        }
    }
}
