/*
 * Holds the game's capturer in a volatile field, so a capturer set on one thread is seen by a
 * capture on another.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * The share module's screenshot source: the capturer the game registered, if any.
 */
public class ScreenCapturer {
    private volatile IScreenImageCapturer capturer;

    public void setCapturer(IScreenImageCapturer capturer) {
        this.capturer = capturer;
    }

    /** The game's screen now; null while the game has registered no capturer. */
    public Bitmap capture() {
        // Read once into a local, so a setCapturer(null) between the check and the call cannot
        // make the call on null.
        IScreenImageCapturer game = capturer;
        return game == null ? null : game.capture();
    }
}
