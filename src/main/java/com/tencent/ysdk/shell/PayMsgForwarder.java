/*
 * Keeps one shared handler, which passes a backend pay notice to the message-box module, looking
 * that module up by its "msgBox" name on each call.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Hands on the message-box notices about pay: while the backend has pay closed, its notice shows
 * as a message.
 */
public class PayMsgForwarder {
    private static final PayMsgForwarder instance = new PayMsgForwarder();
    private final PayMsgHandler payMsgHandler = new PayMsgHandler();

    /** The backend's pay notice. */
    public static class PayMsgHandler {
        public void handlePayMsg(boolean payEnabled, MsgItem item) {
            MsgBoxListener msgBox = (MsgBoxListener) SdkContext.getInstance().getModule("msgBox");
            // A notice is shown only when pay is closed, the item has text and the message box
            // module is loaded; while pay is open every notice is dropped.
            if (!payEnabled && item != null && !StringUtils.isEmpty(item.getText()) && msgBox != null) {
                msgBox.sendMsgItem(item);
            }
        }
    }

    public static PayMsgForwarder getInstance() {
        return instance;
    }

    public PayMsgHandler getPayMsgHandler() {
        return payMsgHandler;
    }
}
