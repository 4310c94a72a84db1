/*
 * Stand-in for the Axmol engine's GL view, which is not available here: a plain view in its place
 * that drops touches while isForbidTouch is set, as the game's Java side expects of the engine.
 */
package dev.axmol.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout; Axmol's own view extends GLSurfaceView and renders GL.
 */
public class AxmolGLSurfaceView extends FrameLayout {
    public static boolean isForbidTouch = false;

    public AxmolGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !isForbidTouch && super.dispatchTouchEvent(event);
    }
}
