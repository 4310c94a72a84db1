/*
 * Declares what an icon touch handler offers: a safe area, position adjustment with or without
 * notch handling, layout params and raw touch input, with no behavior defined here.
 */
package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns the icon's touches into moves of its window; TouchCallback hears what they mean.
 */
public interface IconTouchHandler {
    Rect getSafeRect();

    void adjustPosition(View view, Point position);

    void onTouchEvent(View view, MotionEvent event);

    void setLayoutParams(WindowManager.LayoutParams layoutParams);

    void setNotchSupported(boolean supported);

    void adjustPositionWithNotch(View view, Point position);

    /**
     * onMove and onMoveEnd pass int x and y; onMoveEnd also passes an int edge whose values the
     * implementers define.
     */
    interface TouchCallback {
        void onDown();

        void onClick(View view);

        void onMove(int x, int y);

        void onMoveEnd(int x, int y, int edge);

        void onCancel();
    }
}
