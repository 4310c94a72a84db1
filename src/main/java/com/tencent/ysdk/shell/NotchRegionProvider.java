/*
 * Moves a view's position away from a notch and gives the bounds that position must then stay
 * within.
 */
package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Moves a point of the icon clear of a notch; true when it knew of a notch, and the rect the icon
 * then has to stay in.
 */
public interface NotchRegionProvider {
    boolean intercept(View target, Point location, boolean force);

    Rect getLimitRect();
}
