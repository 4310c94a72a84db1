/*
 * Process-wide singleton that gives each request object its own send path and supplies the server
 * address and the app context to the network classes.
 */
package com.tencent.tmassistantbase.network;

import android.content.Context;

import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.ysdk.shell.ConfigSwitch;

/** Sends the client's requests to the update server, whose address is the app's YSDK_SELF_UPDATE_URL setting. */
public class ProtocolHelper {
    private static final ProtocolHelper sInstance = new ProtocolHelper();

    public static ProtocolHelper getInstance() {
        return sInstance;
    }

    /** The context the facade's init gave GlobalUtil. */
    public Context getAppContext() {
        return GlobalUtil.getInstance().getContext();
    }

    public void startNewTask(PostHttpRequest request) {
        // The same object both supplies the bytes it was built with and later receives onFinished.
        request.sendRequest(request.mPostData);
    }

    String getServerUrl() {
        // Read on every post, so a changed setting applies to the next request.
        return ConfigSwitch.getString("YSDK_SELF_UPDATE_URL", "");
    }
}
