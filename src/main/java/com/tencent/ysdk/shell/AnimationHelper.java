/*
 * Builds animators for the floating icon without starting them; the one here fades a view's alpha
 * between two values, and the caller sets the duration and starts it.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The icon's animations.
 */
public class AnimationHelper {
    public static Animator createAlphaAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }
}
