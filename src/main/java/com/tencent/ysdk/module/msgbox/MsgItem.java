/*
 * A serializable bean filled through setters and read through getters; some fields (h5Url,
 * showType, duration, msgAction) have only setters here. printMsgItemMap is the one piece of logic
 * and turns a map of items into report text.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import java.io.Serializable;
import java.util.Map;

/**
 * One message-box message as the backend sends it: what it says, its button, when and how often it
 * shows and until when (end time in seconds). Kept across starts with its remaining show count; the
 * command run once its bubble goes is not kept.
 */
public class MsgItem implements Serializable {
    /**
     * Fixed at 1 so that stored items still read after fields are added; changing it makes the old
     * stored items unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** What follows the message's close. */
    public static class MsgAction implements Serializable {
        /**
         * Kept apart from the outer item's value, because the nested class is serialized as a
         * class of its own.
         */
        private static final long serialVersionUID = 1L;
        private int actionType;
        private String text;

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    private String bgPicUrl;
    private String h5Url;
    private String messageId;
    private int messageType;
    private String pushButtonText;
    private String pushButtonUrl;
    private int showDelaySec;
    private long showAfterSec;
    private int showFrequency;
    /**
     * In seconds, so compare it with the current time divided by 1000, not with milliseconds.
     */
    private long endTime;
    private int showType;
    private String text;
    private String title;
    private String bussinessId;
    private long duration;
    private MsgAction msgAction;
    /**
     * Transient: never written with the item, and null after an item is read back until it is set
     * again.
     */
    private transient IBubbleCommand bubbleCommand;

    /** The items of a map by id, one "id: title" line each, for a report. */
    public static String printMsgItemMap(Map items) {
        StringBuilder out = new StringBuilder();
        for (Object entry : items.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            // Reads the private title field directly, which a static method of the class may do; a
            // null title prints as "null".
            out.append(pair.getKey()).append(": ").append(((MsgItem) pair.getValue()).title).append('\n');
        }
        return out.toString();
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public int getShowDelaySec() {
        return showDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public long getShowAfterSec() {
        return showAfterSec;
    }

    public void setShowAfterSec(long showAfterSec) {
        this.showAfterSec = showAfterSec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    public IBubbleCommand getBubbleCommand() {
        return bubbleCommand;
    }

    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        this.bubbleCommand = bubbleCommand;
    }
}
