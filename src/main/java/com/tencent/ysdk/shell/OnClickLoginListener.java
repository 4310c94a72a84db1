/*
 * A single hook, called when the player starts a login.
 */
package com.tencent.ysdk.shell;

/**
 * Told when the player starts a login, before it is checked.
 */
public interface OnClickLoginListener {
    void onClickLogin();
}
