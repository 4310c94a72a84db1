/*
 * Gives the icon logic a notch region read from the display's cutout, from Android 10 on.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Keeps the icon clear of the notch the display reports as its cutout (Android 10 and later).
 */
public class CutoutIconViewInterceptor extends AbstractIconViewInterceptor {
    public CutoutIconViewInterceptor(SdkContext sdkContext) {
        super(sdkContext);
    }

    @Override
    protected NotchInfo getNotchInfo() {
        // Display.getCutout exists only from API 29, so older devices get no NotchInfo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        return new NotchInfo() {
            @Override
            public NotchRegion getRegion(Activity activity) {
                Rect rect = new Rect();
                DisplayCutout cutout = activity == null ? null : activity.getWindowManager().getDefaultDisplay().getCutout();
                // Only the first bounding rect is used; with no activity or no cutout, the region
                // is an empty rect at 0,0.
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    rect.set(cutout.getBoundingRects().get(0));
                }
                return new NotchRegion(rect);
            }
        };
    }
}
