/*
 * A single receiver, registered on the global context, for connectivity broadcasts. Each broadcast
 * runs every added observer in turn, on the thread that delivers it (the main thread by default).
 * registerReceiver and unregisterReceiver are synchronized and remember the context they used, so
 * a repeated register is ignored and unregister uses that same context. Observers live in a
 * copy-on-write set: an observer added during a broadcast does not disturb the loop in progress,
 * and adding the same observer twice keeps one copy.
 */
package com.tencent.tmassistantbase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmassistantbase.util.GlobalUtil;

import java.util.concurrent.CopyOnWriteArraySet;

/** Watches connectivity for the download service and runs its observers when it changes. */
public class NetworkMonitorReceiver extends BroadcastReceiver {

    private static final NetworkMonitorReceiver sInstance = new NetworkMonitorReceiver();
    private final CopyOnWriteArraySet<Runnable> mObservers = new CopyOnWriteArraySet<>();
    private Context mRegisteredContext;

    public static NetworkMonitorReceiver getInstance() {
        return sInstance;
    }

    public synchronized void registerReceiver() {
        Context context = GlobalUtil.getInstance().getContext();
        // Does nothing before GlobalUtil has a context, or when already registered; a later call
        // registers once the context is there.
        if (mRegisteredContext == null && context != null) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegisteredContext = context;
        }
    }

    public synchronized void unregisterReceiver() {
        if (mRegisteredContext != null) {
            mRegisteredContext.unregisterReceiver(this);
            // Cleared so that a later registerReceiver can register again.
            mRegisteredContext = null;
        }
    }

    public void addObserver(Runnable observer) {
        mObservers.add(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Runnable observer : mObservers) {
            // An observer that throws stops the loop, and the observers after it are skipped for
            // that broadcast.
            observer.run();
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for a connected active network of type Wi-Fi. No ConnectivityManager, no
        // active network, mobile data or Wi-Fi that is still connecting all give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
