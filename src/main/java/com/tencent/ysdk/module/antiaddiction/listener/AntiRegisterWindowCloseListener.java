package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * The game's listener for the closing of the real-name register window.
 */
public interface AntiRegisterWindowCloseListener {
}
