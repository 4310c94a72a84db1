/*
 * MsgItem holds one in a transient field, so it is lost on serialization.
 */
package com.tencent.ysdk.module.icon;

/**
 * A follow-up that a message-box tip runs when it closes.
 */
public interface IBubbleCommand {
    void execute();
}
