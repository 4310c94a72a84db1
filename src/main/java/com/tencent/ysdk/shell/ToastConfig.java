/*
 * A plain data holder for one float toast, filled by setters from the message box's data. Its
 * getters answer what was set, with no checks or conversion, so a null text or a negative time
 * passes straight through to the code that shows the toast.
 */
package com.tencent.ysdk.shell;

/**
 * A float toast as the message box gives it: its text with a highlighted part, its button, where a
 * tap leads, how long it stays, and the message and scene it came with.
 */
public class ToastConfig {
    /**
     * Every field is null, 0 or false until its setter runs, except showButton.
     */
    private int toastType;
    private String buttonText;
    private String toastText;
    private String highlightText;
    private String highlightColor;
    private String unfoldIconImage;
    private String jumpUrl;
    /**
     * The collapsed flag, icon and link are kept apart from unfoldIconImage and jumpUrl, so one
     * config holds both sets.
     */
    private boolean collapsed;
    private int countdownSeconds;
    private String collapseIconImage;
    private String collapseJumpUrl;
    /**
     * countdownSeconds and restoreDefaultTime are plain ints, and a negative value is stored as
     * given.
     */
    private int restoreDefaultTime;
    /**
     * The message's id, content, business id and scene are carried along with the toast as given.
     */
    private String messageId;
    private String messageContent;
    private int businessId;
    private String scene;
    /**
     * Starts true, so the button shows unless setShowButton(false) is called.
     */
    private boolean showButton = true;

    public void setToastType(int toastType) {
        this.toastType = toastType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getToastText() {
        return toastText;
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setUnfoldIconImage(String unfoldIconImage) {
        this.unfoldIconImage = unfoldIconImage;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setCollapseIconImage(String collapseIconImage) {
        this.collapseIconImage = collapseIconImage;
    }

    public void setCollapseJumpUrl(String collapseJumpUrl) {
        this.collapseJumpUrl = collapseJumpUrl;
    }

    public void setRestoreDefaultTime(int restoreDefaultTime) {
        this.restoreDefaultTime = restoreDefaultTime;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }
}
