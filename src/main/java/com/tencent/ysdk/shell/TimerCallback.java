/*
 * The float icon starts this when it settles at an edge and cancels it on a touch.
 */
package com.tencent.ysdk.shell;

/**
 * The icon's idle timer: started when the icon settles, cancelled by a touch.
 */
public interface TimerCallback {
    void start(int edge, FloatIcon icon);

    void cancel();
}
