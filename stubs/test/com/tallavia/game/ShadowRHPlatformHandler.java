/*
 * Stand-in for the game's native side: a Robolectric shadow of RHPlatformHandler's four native
 * methods that records what the game receives, with the thread it arrives on.
 */
package com.tallavia.game;

import com.tallavia.rhlibs.RHPlatformHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Under Robolectric, calls to these four RHPlatformHandler methods run here instead; they are only
 * recorded and never reach the real methods.
 */
@Implements(RHPlatformHandler.class)
public class ShadowRHPlatformHandler {
    private static final List<String> received = new ArrayList<>();

    /** What the game received so far, each as "name(value)@thread". */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private static synchronized void receive(String name, boolean value) {
        received.add(name + "(" + value + ")@" + Thread.currentThread().getName());
    }

    @Implementation
    protected static void rewardAdReady(boolean isReady) {
        receive("rewardAdReady", isReady);
    }

    @Implementation
    protected static void interstitialAdReady(boolean isReady) {
        receive("interstitialAdReady", isReady);
    }

    @Implementation
    protected static void rewardAdHandle(boolean isHandle) {
        receive("rewardAdHandle", isHandle);
    }

    @Implementation
    protected static void blockTouch(boolean isBlock) {
        receive("blockTouch", isBlock);
    }

    @Resetter
    public static synchronized void reset() {
        received.clear();
    }
}
