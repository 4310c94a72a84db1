/*
 * Built only through parse, which copies each field from the JSON once; after that only the
 * received flag can change, through setReceived.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The pay pop window as the message box's data_v2 gives it: a coupon (type 1) with its value and
 * threshold, or a picture (type 2) that leads to a floating-window tab; its texts, its countdown and
 * the coupon's popup config id.
 */
public class PayPopParams {
    private String messageId;
    private String title;
    private String subTitle;
    private String buttonText;
    private String receivedButtonText;
    private String value;
    private String threshold;
    private String iconUrl;
    private String jumpUrl;
    private int type;
    private int countdownSeconds;
    private int popupConfId;
    private boolean countdownEnabled;
    /**
     * Not read from the JSON; it starts false and changes only through setReceived.
     */
    private boolean received;

    public static PayPopParams parse(JSONObject json) {
        PayPopParams params = new PayPopParams();
        // Every missing string key becomes "", never null, so readers can call string methods
        // without a null check.
        params.messageId = json.optString("message_id", "");
        params.title = json.optString("title", "");
        params.subTitle = json.optString("sub_title", "");
        params.buttonText = json.optString("button_text", "");
        params.receivedButtonText = json.optString("received_button_text", "");
        params.value = json.optString("value", "");
        params.threshold = json.optString("threshold", "");
        params.iconUrl = json.optString("icon_url", "");
        params.jumpUrl = json.optString("jump_url", "");
        // A missing popup_type defaults to 1, the coupon form.
        params.type = json.optInt("popup_type", 1);
        // A missing countdown length or config id defaults to 0.
        params.countdownSeconds = json.optInt("countdown_seconds", 0);
        params.popupConfId = json.optInt("popup_conf_id", 0);
        // Only exactly 1 turns the countdown on; 0, 2 or a missing key leave it off. optInt also
        // accepts numeric text such as "1".
        params.countdownEnabled = json.optInt("is_countdown", 0) == 1;
        return params;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getReceivedButtonText() {
        return receivedButtonText;
    }

    public String getValue() {
        return value;
    }

    public String getThreshold() {
        return threshold;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getType() {
        return type;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public int getPopupConfId() {
        return popupConfId;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }
}
