/*
 * Builds the features query from the user's token, the configured icon version and the common
 * params. Both a success and an error are wrapped in an IconResponse for the callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Asks the backend for the immersive icon's features of the logged-in user. Once the callback
 * has them, RedPointManager tells the game which are red.
 */
public class IconRequest extends BaseRequest {
    private final ePlatform platform;
    private final String openId;
    private final String token;
    private final ResponseCallback callback;

    public IconRequest(ePlatform platform, String openId, String token, ResponseCallback callback) {
        super("/icon/features");
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        try {
            // Sends ConfigSwitch's YSDK_IMMERSIVE_ICON_VERSION, or YSDK_1 when that switch is
            // unset.
            return getBaseUrl() + "?token=" + UrlEncoder.encode(token)
                    + "&icon_version=" + UrlEncoder.encode(ConfigSwitch.getString("YSDK_IMMERSIVE_ICON_VERSION", "YSDK_1"))
                    + getCommonParams(platform, openId);
        } catch (Exception e) {
            // If building the query fails, the bare path goes out without token or common params.
            return getBaseUrl();
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        IconResponse response = new IconResponse();
        response.parseResponse(statusCode, json);
        // The caller hears first; red features go to RedPointManager only after that, and only
        // when ret is 0.
        callback.onResponse(response);
        if (response.ret == 0) {
            RedPointManager.notifyRedFeatures(response.features);
        }
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        IconResponse response = new IconResponse();
        response.parseError(statusCode, errorMessage);
        // Errors reach the callback but never RedPointManager.
        callback.onResponse(response);
    }
}
