/*
 * Gives a view's width and height as laid out beside a notch.
 */
package com.tencent.ysdk.shell;

/**
 * A view whose footprint beside a notch differs from its measured size.
 */
public interface NotchAwareView {
    int getNotchWidth();

    int getNotchHeight();
}
