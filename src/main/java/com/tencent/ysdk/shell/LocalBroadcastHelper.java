/*
 * Wraps the application context, registering receivers as not exported and restricting sent
 * intents to this app's package.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcasts inside the app only: receivers are not exported and broadcasts go to this package.
 */
public class LocalBroadcastHelper {
    private final Context context;

    private LocalBroadcastHelper(Context context) {
        // getInstance builds a new helper on every call; this works because each one wraps the
        // same application context and holds no activity.
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        return new LocalBroadcastHelper(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        // setPackage changes the caller's intent itself before it is sent.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
