/*
 * Keeps one KeyValueStore entry per inner tag, holding the last red key the user read it under.
 * isRed compares against it, markRead stores the key and tells the module the point is off, and
 * notifyRedFeatures tells it which points are on.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.List;

/**
 * The red points of the immersive icon's features. A feature is red until the user opens it; the
 * read state is kept by inner tag with the red key it was read under, so a new red key makes the
 * feature red again. Each change goes to the game through the immersive icon module.
 */
public class RedPointManager {
    public static final String TAG = "YSDK_RED_POINT";
    private static final String READ_KEY = "ysdk_red_point_read_";

    public static boolean isRed(String innerTag, String redPointKey) {
        // A never-read tag has no stored value and is red. Otherwise a tag read under "v2" and
        // asked about with "v3" is red again. String.valueOf turns a null key into "null", so a
        // null key compares like any other.
        return !String.valueOf(redPointKey).equals(KeyValueStore.get(READ_KEY + innerTag, null));
    }

    public static void markRead(String innerTag, String redPointKey) {
        KeyValueStore.put(READ_KEY + innerTag, String.valueOf(redPointKey));
        notifyState(innerTag, false);
    }

    /** Tells the game of each listed feature that is still red. */
    static void notifyRedFeatures(List features) {
        // The raw list's items must be IconFeature, or the cast throws.
        for (Object item : features) {
            IconFeature feature = (IconFeature) item;
            // Both must hold: the feature says it is red, and the user has not read it under its
            // current key.
            if (feature.isRed() && isRed(feature.getInnerTag(), feature.getRedPointKey())) {
                notifyState(feature.getInnerTag(), true);
            }
        }
    }

    private static void notifyState(String innerTag, boolean isRed) {
        // With no immersiveIcon module registered, the change is dropped.
        ImmersiveIconInterface module = (ImmersiveIconInterface) SdkContext.getInstance().getModule("immersiveIcon");
        if (module != null) {
            module.NotifyStateChange(innerTag, isRed);
        }
    }
}
