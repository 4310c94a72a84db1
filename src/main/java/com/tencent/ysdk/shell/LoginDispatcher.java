/*
 * Chooses the handler by mode: every mode except MODE_GAME_INNER, unknown ones included, gets
 * FreeLoginStrategy.
 */
package com.tencent.ysdk.shell;

/**
 * Picks the cloud login of a mode: the game-inner login, else the free login.
 */
public class LoginDispatcher {
    public static LoginHandler forMode(int mode) {
        return mode == PlatformUtils.MODE_GAME_INNER ? new GameInnerLoginHandler() : new FreeLoginStrategy();
    }
}
