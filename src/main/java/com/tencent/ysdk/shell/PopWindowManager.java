/*
 * One shared instance holds the params set beforehand, the view on screen and the activity it was
 * added to. page is remembered so that removal goes through the same window manager the view was
 * added through. dismiss can be called from any thread and moves itself to the main thread.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.WindowManager;

import com.tencent.ysdk.libware.file.Logger;

/**
 * The pay pop window (PayMoreView) over the pay page, one at a time, while the backend's
 * ysdk_pay_pop_window switch allows it.
 */
public class PopWindowManager {
    private static final PopWindowManager instance = new PopWindowManager();
    private PayPopParams params;
    private PayMoreView view;
    private Activity page;

    public static PopWindowManager getInstance() {
        return instance;
    }

    public void setParams(PayPopParams params) {
        this.params = params;
    }

    public void show(Activity activity) {
        // A view left behind by a finishing page is forgotten and its timer stopped, so a new page
        // can show its own pop.
        if (view != null && page.isFinishing()) {
            view.cancelTimer();
            view = null;
        }
        // Nothing is shown without an activity, without params set first, while another pop is up,
        // or when the switch is off.
        if (activity == null || params == null || view != null || !SwitchManager.getInstance().isPayPopWindowEnabled()) {
            Logger.info("YSDKPayMoreView", "no pop window on " + activity);
            return;
        }
        page = activity;
        view = new PayMoreView(activity, params);
        // Adds a full-screen, translucent window of application type, with no flags, over the
        // activity.
        activity.getWindowManager().addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT));
    }

    /** Takes the pop window away; may be called from any thread. */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposted to the main thread and run again there; this call returns at once.
            TaskExecutor.getInstance().runOnMainThread(this::dismiss);
            return;
        }
        if (view != null) {
            view.cancelTimer();
            // removeViewImmediate takes the view out synchronously, before view is cleared.
            page.getWindowManager().removeViewImmediate(view);
            view = null;
        }
    }

    /** Takes the pop window and the float toast away. */
    public void dismissAll() {
        dismiss();
        FloatWindowManager.getInstance().setToast(null);
    }
}
