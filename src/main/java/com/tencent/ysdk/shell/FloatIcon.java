/*
 * Contract between the float window and its icon view. The manager sets the edge, bitmap, info and
 * red dot, and drives the fades and delays. The icon reports slides and timer events back through
 * the callbacks it is given. Edges use the same 0 to 3 numbering as EdgeCalculator.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The floating icon as its window handles it. Edges: 0 left, 1 right, 2 top, 3 bottom.
 */
public interface FloatIcon {
    int getIconWidth();

    int getIconHeight();

    void setEdge(int edge);

    int getEdge();

    void setIconBitmap(Bitmap bitmap);

    void setSlideCallback(SlideCallback callback);

    void setTimerCallback(TimerCallback callback);

    void setIconInfo(IconInfo iconInfo);

    void setRedDotVisible(boolean visible);

    void hideIconDelayed(boolean delay, FloatIcon icon);

    void enterDelayed();

    void showDelayed();

    int getIconMode();

    /**
     * Seconds before the icon goes idle; FloatWindowManager waits 5 when this is 0 or less.
     */
    int getShowDuration();

    int getIconSource();

    void cancelFadeAnimator();

    IconTouchHandler getTouchHandler();

    void clearIconAnimation();

    View getIconView();

    void stopAnimations();

    View getIconRoot();

    void dispatchFade();

    void startFadeIn();
}
