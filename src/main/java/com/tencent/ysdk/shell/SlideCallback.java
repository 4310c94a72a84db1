/*
 * The float icon calls these when it hides at an edge, when it is touched, and when its slide is
 * cancelled.
 */
package com.tencent.ysdk.shell;

/**
 * Half-hides an idle icon at its edge and brings it back when touched.
 */
public interface SlideCallback {
    void onIconHide(int edge, FloatIcon icon);

    void onIconTouch(FloatIcon icon);

    void cancel();
}
