/*
 * Shows the SDK's debug icon when the host asks for it.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The host opens the SDK's debug panel over the game.
 */
public class CGDebugViewCommand extends CGCommand {
    public CGDebugViewCommand(String params) {
        super(params);
    }

    @Override
    public void execute() {
        // execute may run on any thread, so the icon is added through the main looper, where views
        // must be touched.
        new Handler(Looper.getMainLooper()).post(() -> YSDKApi.showDebugIcon(SdkContext.getInstance().getActivity()));
    }
}
