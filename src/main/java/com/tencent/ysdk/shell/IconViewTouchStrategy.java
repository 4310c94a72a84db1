/*
 * Turns raw touch events on a floating icon into click, move, move-end and cancel callbacks,
 * working in screen (raw) coordinates. A press arms two delayed main-thread messages: one ends the
 * tap window, the other ends a one-second lockout on new presses. Moving more than 12 px from the
 * down point turns the gesture into a drag that cancels both, reports each step and, on release,
 * clamps the position to an edge computed against the notch safe rect. setLayoutParams must be
 * called before any drag, since positions are built from its x and y.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.tencent.ysdk.libware.file.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconViewTouchStrategy implements IconTouchHandler {
    // message ids for the tap timeout and the touch throttle
    private static final int PRESS_MESSAGE = 21504;
    private static final int THROTTLE_MESSAGE = 43008;

    private Context context;

    private boolean pressed;
    private boolean throttled;
    private boolean clicked;
    private IconTouchHandler.TouchCallback callback;
    private WindowManager.LayoutParams layoutParams;

    private List notchRegions = new ArrayList();
    private Point position = new Point();
    private Rect safeRect = new Rect();

    /**
     * Runs on the main looper, so the flags are cleared on the main thread; each message resets
     * exactly one flag.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PRESS_MESSAGE:
                    pressed = false;
                    break;
                case THROTTLE_MESSAGE:
                    throttled = false;
                    break;
            }
        }
    };
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();
    private float pressRawX;
    private float pressRawY;
    private float downRawX;
    private float downRawY;
    /**
     * Static, so setNotchSupported on any instance switches notch handling for all instances.
     */
    private static boolean notchSupported;
    private float rawY;
    private float rawX;

    public IconViewTouchStrategy(Context context, IconTouchHandler.TouchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    // keeps the icon inside the screen according to the edge it snaps to
    private void clampToEdge(int edge, View view, Point position) {
        // Edge 1 clamps only y into [0, screenHeight - height], and edge 3 clamps only x into [0,
        // screenWidth - width]. Edge 2 raises negative x and y to 0 and then falls through.
        // Example: screenHeight 1920, view height 120 and y 1900 give y 1800.
        int screenWidth = ViewUtils.getScreenWidth(context);
        int screenHeight = ViewUtils.getScreenHeight(context);
        switch (edge) {
            case 1:
                if (position.y < 0) {
                    position.y = 0;
                } else if (position.y > screenHeight - view.getMeasuredHeight()) {
                    position.y = screenHeight - view.getMeasuredHeight();
                }
                break;
            case 3:
                if (position.x > screenWidth - view.getMeasuredWidth()) {
                    position.x = screenWidth - view.getMeasuredWidth();
                } else if (position.x < 0) {
                    position.x = 0;
                }
                break;
            case 2:
                if (position.x < 0) {
                    position.x = 0;
                }
                if(position.y < 0){
                    position.y = 0;
                }
                // fall through
            default:
                // The default clamps y at both ends but x only at 0.
                if (position.y < 0) {
                    position.y = 0;
                } else if (position.y > screenHeight - view.getMeasuredHeight()) {
                    position.y = screenHeight - view.getMeasuredHeight();
                }

                if (position.x < 0) {
                    position.x = 0;
                }
                break;
        }

    }

    private void onPress(MotionEvent event) {
        pressed = true;
        clicked = false;

        throttled = true;
        // pressed stays true for the system tap timeout, and the throttle blocks new ACTION_DOWN
        // events for 1000 ms. A click does not cancel the throttle, so a second tap within a
        // second of the first is dropped.
        handler.sendEmptyMessageDelayed(PRESS_MESSAGE, tapTimeout);
        handler.sendEmptyMessageDelayed(THROTTLE_MESSAGE, 1000);
        if (callback != null) {
            callback.onDown();
        }

        // The press point moves with each drag step, while the down point stays fixed for the drag
        // threshold.
        pressRawX = event.getRawX();
        pressRawY = event.getRawY();

        downRawX = event.getRawX();
        downRawY = event.getRawY();
    }

    /**
     * Only the first provider whose intercept returns true is applied, and its limit rect replaces
     * the stored safe rect. If none match, the previous safe rect is kept.
     */
    private void checkNotch(View view, Point position, boolean useCache) {
        if (!notchSupported) {
            Logger.debug("IconViewCommonTouchStrategy", "app not support notch");
            return;
        }

        Iterator iterator = notchRegions.iterator();
        while (iterator.hasNext()) {
            NotchRegionProvider notchRegionProvider = (NotchRegionProvider) iterator.next();
            if (notchRegionProvider.intercept(view, position, useCache)) {
                safeRect = notchRegionProvider.getLimitRect();
                return;
            }
        }
    }

    private boolean handleClick(View view) {
        // Not pressed means the tap window expired or a drag began, so the release is handled as a
        // drag end.
        if (!pressed) {
            return false;
        }

        // Already clicked in this press: the release is consumed without a second onClick.
        if (clicked) {
            return true;
        }

        clicked = true;
        // Removing the timeout keeps pressed true, so further releases hit the clicked guard until
        // the next press resets it.
        handler.removeMessages(PRESS_MESSAGE);
        if (callback != null) {
            callback.onClick(view);
        }
        return true;
    }

    private void onDragStop(View view) {
        if (callback != null) {
            // The delta runs from the last drag step's point and is added to the window's current
            // x and y, as in onDragMove.
            int rawDeltaX = (int) (rawX - pressRawX);
            int rawDeltaY = (int) (rawY - pressRawY);

            position.x = layoutParams.x + rawDeltaX;
            position.y = layoutParams.y + rawDeltaY;
            adjustPosition(view, position);
            // Notch adjustment runs first so the edge is computed against the freshly chosen safe
            // rect.
            int edge = EdgeCalculator.calculateEdge(view, position.x, position.y, getSafeRect());
            Logger.debug("IconViewCommonTouchStrategy", "edge : " + edge);
            clampToEdge(edge, view, position);
            callback.onMoveEnd(position.x, position.y, edge);
        }
    }

    private void onDragMove(View view, MotionEvent event) {
        // The first drag step ends the tap window and lifts the press throttle at once.
        if (pressed) {
            pressed = false;
            throttled = false;
            handler.removeMessages(PRESS_MESSAGE);
            handler.removeMessages(THROTTLE_MESSAGE);
        }

        if (callback != null) {
            int rawDeltaX = (int) (rawX - pressRawX);
            int rawDeltaY = (int) (rawY - pressRawY);

            // The press point is reset to this event after each step, so the delta covers only the
            // latest step and is added to layoutParams' x. For example, layoutParams.x 200,
            // previous raw x 300 and current raw x 315 give x 215.
            position.x = layoutParams.x + rawDeltaX;
            position.y = layoutParams.y + rawDeltaY;
            pressRawX = event.getRawX();
            pressRawY = event.getRawY();
            adjustPosition(view, position);
            callback.onMove(position.x, position.y);
        }
    }

    private boolean isDragged() {
        // Measured from the down point, not the last step, so once past 12 px every later move
        // counts. Down at (100,100) and a move to (110,113) gives 13 > 12, a drag.
        if (Math.abs(rawX - downRawX) > 12 || Math.abs(rawY - downRawY) > 12) {
            return true;
        }
        return false;
    }

    @Override
    public Rect getSafeRect() {
        return safeRect;
    }

    @Override
    public void adjustPosition(View view, Point position) {
        // false is handed to the providers as useCache, while adjustPositionWithNotch passes true.
        checkNotch(view, position, false);
    }

    @Override
    public void onTouchEvent(View view, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press during the lockout is ignored, and the state from the earlier press
                // stays in place.
                if (throttled) {
                    Logger.debug("IconViewCommonTouchStrategy", "isThrottle");
                    return;
                }

                onPress(event);
                break;
            case MotionEvent.ACTION_UP:
                // A release inside the tap window is a click; otherwise it ends a drag.
                if (handleClick(view))
                    return;

                onDragStop(view);

                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragged()) {
                    onDragMove(view, event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onCancel();
                }
                break;

        }
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void addNotchRegion(NotchRegionProvider notchRegionProvider) {
        notchRegions.add(notchRegionProvider);
    }

    @Override
    public void setNotchSupported(boolean isSupported) {
        notchSupported = isSupported;
    }

    @Override
    public void adjustPositionWithNotch(View view, Point position) {
        checkNotch(view, position, true);
    }
}
