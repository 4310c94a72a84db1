package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * The game's screen capture, for shares of the game's screen.
 */
public interface IScreenImageCapturer {
    /** The game's screen as it is now; called off the main thread. */
    Bitmap capture();
}
