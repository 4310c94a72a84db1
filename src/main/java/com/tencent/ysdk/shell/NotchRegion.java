/*
 * Wraps a notch's screen rect; hasNotch is false when the rect has no area, as Rect.isEmpty
 * reports.
 */
package com.tencent.ysdk.shell;

import android.graphics.Rect;

/**
 * A notch on the screen, or none (an empty rect).
 */
public class NotchRegion {
    private final Rect rect;

    public NotchRegion(Rect rect) {
        this.rect = rect;
    }

    public boolean hasNotch() {
        return !rect.isEmpty();
    }

    public Rect getRect() {
        return rect;
    }
}
