package com.tencent.ysdk.module.share.impl;

/**
 * The game's screen capture, for shares of the game's screen.
 */
public interface IScreenImageCapturer {
}
