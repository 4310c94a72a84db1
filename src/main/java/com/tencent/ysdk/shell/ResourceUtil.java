/*
 * Looks up resource ids by name in the app's own package through getIdentifier, with one helper
 * per type. An unknown name gives 0, which callers must check before using the id.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The SDK's resources by name, from the app's resource table.
 */
public class ResourceUtil {
    private static int get(String name, String type) {
        Context context = SdkContext.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return get(name, "layout");
    }

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getDrawableId(String name) {
        return get(name, "drawable");
    }
}
