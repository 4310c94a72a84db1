/*
 * Holds the cloud login mode numbers and checks two of them by exact match; mode 3 has no check
 * here, and any other number matches neither.
 */
package com.tencent.ysdk.shell;

/**
 * The cloud login modes: a free login is the backend's ticket for the host's player; a platform
 * free login needs no record of its own; a game-inner login hands the host's platform token to
 * that platform's own login.
 */
public class PlatformUtils {
    public static final int MODE_FREE = 1;
    public static final int MODE_PLATFORM_FREE = 2;
    public static final int MODE_GAME_INNER = 3;

    public static boolean isFreeLoginMode(int mode) {
        return mode == MODE_FREE;
    }

    public static boolean isPlatformFreeLoginMode(int mode) {
        return mode == MODE_PLATFORM_FREE;
    }
}
