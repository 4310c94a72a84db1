/*
 * Handles the message-box response to one after-pay request for a PayMsgReceiver and writes the
 * result into that receiver's shared fields.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

class MsgResponseCallback implements ResponseCallback {
    final PayMsgReceiver owner;
    final String payScene;
    final String payErrorCode;

    MsgResponseCallback(PayMsgReceiver owner, String payScene, String payErrorCode) {
        this.owner = owner;
        this.payScene = payScene;
        this.payErrorCode = payErrorCode;
    }

    public void handleResponse(MsgBoxResponse result) {

        // On success the owner's pending map is replaced and message 4 asks its handler to deliver
        // the items. A MsgRetryTask is scheduled only while the owner's retryCount is below 1.
        // Both outcomes are reported.
        if (result.ret == 0) {
            owner.pendingMsgs = result.msgItems;
            owner.handler.sendEmptyMessage(4);
            if (owner.retryCount < 1) {
                TaskExecutor.getInstance().schedule(new MsgRetryTask(this), RemoteConfig.getInstance().getMsgRetryDelay());
            }
            owner.reportMsgResult(result);
        } else {
            owner.reportMsgResult(result);
            Logger.info("YSDK MSGBOX", "get bad response");
        }
    }

    @Override
    public void onResponse(Object obj) {
        handleResponse((MsgBoxResponse) obj);
    }
}
