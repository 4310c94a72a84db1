/*
 * Implementations receive either a ready MsgItem or a pushed message that is still JSON text.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * What the "msgBox" module takes from the SDK's other parts: an item to show, or a pushed message
 * as JSON.
 */
public interface MsgBoxListener {
    void sendMsgItem(MsgItem msgItem);

    void dispatchMessage(String json);
}
