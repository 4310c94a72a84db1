/*
 * Finds the notch region, possibly empty, for a given activity.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

/**
 * Where a device's notch is on an activity.
 */
public interface NotchInfo {
    NotchRegion getRegion(Activity activity);
}
