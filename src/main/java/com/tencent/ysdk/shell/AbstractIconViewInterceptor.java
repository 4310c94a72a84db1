/*
 * Keeps a floating icon's position out of a display cutout. intercept reads the cutout from the
 * NotchInfo that a subclass supplies, picks landscape or portrait handling by the activity's
 * orientation, and rewrites the given Point in place. Landscape clamps x and portrait clamps y.
 * Any other orientation leaves the point unchanged but still returns true. Each adjust step also
 * rewrites the shared rect field that getLimitRect hands out. A subclass can return true from
 * shouldSkipAdjust so the icon moves only when it overlaps the cutout, unless the caller passes
 * force.
 */
package com.tencent.ysdk.shell;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

public abstract class AbstractIconViewInterceptor implements NotchRegionProvider {
    /**
     * Returned as is by getLimitRect, so callers holding it see the values written by each later
     * intercept call.
     */
    private Rect rect = new Rect();
    private SdkContext sdkContext;

    /**
     * May return null, which intercept treats as a device without cutout support.
     */
    protected abstract NotchInfo getNotchInfo();

    public AbstractIconViewInterceptor(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    protected boolean shouldSkipAdjust() {
        return false;
    }

    /**
     * Landscape handling. The limit rect is the screen minus the cutout width on the right:
     * screenW 2340 and a cutout 80 wide give rect.right 2260. Lenient mode (skip and not force)
     * only nudges the icon. Strict mode always keeps x clear of a strip of width w on both sides.
     */
    private void adjustHorizontalLocation(int screenW, int screenH, Rect region, View target, Point location, boolean force) {
        // 横向的
        int w = region.right - region.left;
        rect.left = 0;
        rect.top = 0;
        rect.right = screenW - w;
        rect.bottom = screenH;

        if (shouldSkipAdjust() && !force) {
            // A cutout flush with the left edge goes to clampLocationX. A cutout anywhere else
            // pushes the icon to the cutout's left.
            if (region.left == 0) {
                clampLocationX(screenW, region, target, location, w);
            } else {

                // 其他情况 如果在刘海左侧 则往左边靠
                adjustLocationXNearNotch(region, target, location);
            }
        } else {
            modifyLocationX(screenW, target, location, w);
        }

    }

    /**
     * Lenient clamp for a cutout at the left edge. If the icon's vertical span overlaps the
     * cutout, an x inside the cutout width moves to w; with w 80, x 30 becomes 80. Otherwise only
     * a right-edge overflow is corrected.
     */
    private void clampLocationX(int screenW, Rect region, View target, Point location, int w) {
        if (isNearNotchY(location, region, target)) {
            if (location.x < w) {
                location.x = w;
                return;
            } else if (location.x > screenW - target.getWidth()) {

            } else {
                return;
            }
        } else {
            if (location.x <= screenW - target.getWidth()) {
                return;
            }
        }

        // Reached from either branch when x overflows the right edge. Pins the icon's right side
        // to the screen edge.
        location.x = screenW - target.getWidth();
    }

    /**
     * Strict clamp that reserves the cutout width on both sides. With screenW 2340, w 80 and an
     * icon 120 wide, x 10 becomes 80 and x 2200 becomes 2140.
     */
    private void modifyLocationX(int screenW, View target, Point location, int w) {

        Logger.debug("AbstractIconViewInterceptor","modifyLocationX width = "+w);
        if (location.x <= w) {
            location.x = w;
        } else if (location.x > screenW - w - target.getWidth()) {
            location.x = screenW - w - target.getWidth();
        }
    }

    /**
     * Used when the cutout is not at the left edge. If the icon overlaps the cutout vertically and
     * reaches into it, it is placed just left of region.left: with region.left 1000 and an icon
     * 120 wide, x 950 becomes 880. An x of 0 or below is reset to 0 in the remaining cases.
     */
    private void adjustLocationXNearNotch(Rect region, View target, Point location) {
        if (isNearNotchY(location, region, target)) {
            if (location.x > region.left - target.getWidth()) {
                location.x = region.left - target.getWidth();
                return;
            } else if (location.x > 0) {
                return;
            }
        } else {
            if (location.x > 0) {
                return;
            }
        }

        location.x = 0;
    }

    /**
     * Horizontal overlap test for portrait. It is true when an icon starting at point.x overlaps
     * rect.left to rect.right. A NotchAwareView supplies its own width in place of the measured
     * width. The rect parameter shadows the field.
     */
    private boolean isNearNotchX(Point point, Rect rect, View target) {
        int width = target.getMeasuredWidth();
        if (target instanceof NotchAwareView) {
            width = ((NotchAwareView) target).getNotchWidth();
        }

        if (point.x > rect.left - width && point.x < rect.right) {
            return true;
        }
        return false;
    }

    /**
     * Returns false and leaves location untouched when there is no NotchInfo, no cutout on the
     * current activity, or a null target or location. The cutout checks come first, so a null
     * target is only logged when a cutout exists.
     */
    @Override
    public boolean intercept(View target, Point location, boolean force) {
        NotchInfo notchInfo = getNotchInfo();
        if (notchInfo == null) {
            Logger.debug("AbstractIconViewInterceptor", "iNotch null");
            // 设备未支持刘海屏
            return false;
        }
        NotchRegion notch = notchInfo.getRegion(sdkContext.getActivity());
        if (!notch.hasNotch()) {
            // 当前页面未支持刘海屏
            return false;
        }
        if (target == null) {
            Logger.debug("AbstractIconViewInterceptor", "target null");
            return false;
        }
        if (location == null) {
            Logger.debug("AbstractIconViewInterceptor", "location null");
            return false;
        }
        int orientation = DeviceUtils.getOrientation(sdkContext.getActivity());
        Rect region = notch.getRect();
        // Sizes come from the activity's decor view, so they are the window's laid-out size and
        // are 0 before the first layout.
        int screenW = ViewUtils.getDecorViewWidth(sdkContext.getActivity());
        int screenH = ViewUtils.getDecorViewHeight(sdkContext.getActivity());


        Logger.debug("AbstractIconViewInterceptor","ori = "+orientation);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向的
            adjustHorizontalLocation(screenW, screenH, region, target, location,force);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustVerticalLocation(screenW, screenH, region, target, location,force);
        }
        // Also true for an orientation that is neither landscape nor portrait, where location is
        // left as is.
        return true;
    }

    /**
     * Portrait handling with the cutout at the top. The limit rect drops the cutout height from
     * the bottom: screenH 2340 and a cutout 90 tall give rect.bottom 2250. Strict mode always
     * keeps y below the cutout. Lenient mode does so only when the icon overlaps the cutout
     * horizontally; otherwise it just fixes a bottom overflow.
     */
    private void adjustVerticalLocation(int screenW, int screenH, Rect region, View target, Point location,boolean force) {
        // 竖向的 屏幕的上方
        rect.left = 0;
        rect.top = 0;
        rect.right = screenW;
        int h = region.bottom - region.top;
        rect.bottom = screenH - h;

        if (shouldSkipAdjust() && !force) {
            // 如果在刘海下侧 则往下方靠
            if (isNearNotchX(location, region, target)) {
                clampLocationY(screenH, target, location, h);
            } else {
                if (location.y > screenH - target.getHeight()) {
                    location.y = screenH - target.getHeight();
                }
            }
        } else {
            clampLocationY(screenH, target, location, h);
        }
    }

    /**
     * With h 90, an icon 120 tall and screenH 2340, y 40 becomes 90 and y 2300 becomes 2220.
     */
    private void clampLocationY(int screenH, View target, Point location, int h) {
        if (location.y <= h) {
            location.y = h;
        } else if (location.y > screenH - target.getHeight()) {
            location.y = screenH - target.getHeight();
        }
    }

    /**
     * Vertical counterpart of isNearNotchX, using the NotchAwareView height when the view provides
     * one.
     */
    private boolean isNearNotchY(Point point, Rect rect, View target) {
        int height = target.getMeasuredHeight();
        if (target instanceof NotchAwareView) {
            height = ((NotchAwareView) target).getNotchHeight();
        }

        if (point.y > rect.top - height && point.y < rect.bottom) {
            return true;
        }
        return false;
    }

    @Override
    public Rect getLimitRect() {
        return rect;
    }
}
