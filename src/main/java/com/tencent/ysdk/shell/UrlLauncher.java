/*
 * Builds the final page address on the calling thread, then opens it with BrowserManager on the
 * main thread.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a URL in the SDK browser, in the screen of the given type, on the context's activity or
 * else the game's; extra data goes along as query parameters.
 */
public class UrlLauncher {
    public static void open(Context context, String url, int type) {
        open(context, url, null, type);
    }

    public static void open(Context context, String url, HashMap extraData, int type) {
        // Only an Activity context is used as is; any other context, such as an application
        // context, falls back to the game's activity from SdkContext.
        final Activity activity = context instanceof Activity ? (Activity) context : SdkContext.getInstance().getActivity();
        // An empty url or no activity is logged and nothing opens.
        if (StringUtils.isEmpty(url) || activity == null) {
            Logger.warn("YSDK_URL", "nothing to open " + url + " on " + activity);
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (extraData != null) {
            for (Object entry : extraData.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                builder.appendQueryParameter(String.valueOf(pair.getKey()), String.valueOf(pair.getValue()));
            }
        }
        final String page = builder.build().toString();
        // The built string and the activity are final copies, so the main-thread task uses values
        // fixed at call time.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BrowserManager.open(activity, page, type);
            }
        });
    }
}
