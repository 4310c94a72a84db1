/*
 * Measures the distance from the view to each edge of the bounds. The right and bottom distances
 * are taken from the view's far side, using its measured size. It then returns the index of the
 * smallest distance.
 */
package com.tencent.ysdk.shell;

import android.graphics.Rect;
import android.view.View;

/**
 * Which screen edge a view at (x, y) is nearest to: 0 left, 1 right, 2 top, 3 bottom. The limit
 * rect bounds the screen; an empty one means the whole screen. A tie goes to the side edges.
 */
public class EdgeCalculator {
    public static int calculateEdge(View view, int x, int y, Rect limit) {
        Rect bounds = limit;
        if (bounds == null || bounds.isEmpty()) {
            bounds = new Rect(0, 0, ViewUtils.getScreenWidth(view.getContext()), ViewUtils.getScreenHeight(view.getContext()));
        }
        int[] distances = {
                x - bounds.left,
                bounds.right - x - view.getMeasuredWidth(),
                y - bounds.top,
                bounds.bottom - y - view.getMeasuredHeight()};
        int edge = 0;
        // Strict less-than keeps the earlier index on a tie. Example: bounds 0 to 1000 wide and a
        // 100 px view at x 450 give left 450 and right 450, so left (0) wins.
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[edge]) {
                edge = i;
            }
        }
        return edge;
    }
}
