/*
 * Tags reported events; MsgBoxDataSource reports all of its events as Default.
 */
package com.tencent.ysdk.shell;

/**
 * How a reported login event started: by the SDK (Default) or by the player's click.
 */
public enum LoginEventType {
    Default,
    Click
}
