/*
 * Re-requests after-pay messages once for a MsgResponseCallback, reusing its owner, pay scene and
 * error code, but only while the owner still holds no pending messages.
 */
package com.tencent.ysdk.shell;

/**
 * The one retry of an after-pay message request: when its answer brought no messages, asks again
 * for the same pay scene and error code.
 */
class MsgRetryTask implements Runnable {
    private final MsgResponseCallback callback;

    MsgRetryTask(MsgResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        PayMsgReceiver owner = callback.owner;
        // If messages arrived between scheduling and running, the retry does nothing.
        if (owner.pendingMsgs.isEmpty()) {
            owner.retryCount++;
            owner.requestMsgs(callback.payScene, callback.payErrorCode);
        }
    }
}
