/*
 * The scene, token, used ids and optional pay error code go into the query string on top of the
 * common parameters. A reply and an error both become a MsgBoxResponse stamped with this request's
 * scene and passed to the callback, so callers handle one type.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Asks the backend for the player's message-box messages in a scene: after a login, while the pay
 * page is open, or after a pay or a failed one. It sends the ids of the messages whose shows are
 * used up, and the answer comes back as a MsgBoxResponse of that scene.
 */
public class MsgRequest extends BaseRequest {
    public enum Scene {
        login, paying, afterpay, afterpayFailed
    }

    private final Scene scene;
    private final ePlatform platform;
    private final String openId;
    private final String token;
    private final String usedIds;
    private final ResponseCallback callback;
    /**
     * Empty unless setPayErrorCode runs before getUrl; otherwise pay_errorcode is sent empty.
     */
    private String payErrorCode = "";

    public MsgRequest(Scene scene, ePlatform platform, String openId, String token, String usedIds, ResponseCallback callback) {
        super("/msg/get_msg");
        this.scene = scene;
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.usedIds = usedIds;
        this.callback = callback;
    }

    public void setPayErrorCode(String payErrorCode) {
        this.payErrorCode = payErrorCode;
    }

    @Override
    protected String getUrl() {
        try {
            // For example, the paying scene yields ?scene=paying&token=…&used_ids=…&pay_errorcode=
            // followed by the common parameters.
            return getBaseUrl() + "?scene=" + scene.name() + "&token=" + UrlEncoder.encode(token)
                    + "&used_ids=" + UrlEncoder.encode(usedIds) + "&pay_errorcode=" + UrlEncoder.encode(payErrorCode)
                    + getCommonParams(platform, openId);
        } catch (Exception e) {
            // If building the query throws, the bare base URL is sent with no parameters.
            return getBaseUrl();
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        MsgBoxResponse response = new MsgBoxResponse();
        // The scene is set before parsing because the response's toast and scene checks read it
        // during the parse.
        response.setScene(scene.name());
        response.parseResponse(statusCode, json);
        // With a null callback the response is built and then dropped.
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        MsgBoxResponse response = new MsgBoxResponse();
        response.setScene(scene.name());
        response.parseError(statusCode, errorMessage);
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
