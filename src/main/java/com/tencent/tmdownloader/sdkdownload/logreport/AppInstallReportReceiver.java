/*
 * One shared receiver listens on GlobalUtil's context for package added and replaced broadcasts.
 * Each broadcast becomes one pending line in LogReportManager: the action, then the package name.
 */
package com.tencent.tmdownloader.sdkdownload.logreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.tmassistantbase.util.GlobalUtil;

/** Adds a report line for each app that is installed or replaced while the download service runs. */
public class AppInstallReportReceiver extends BroadcastReceiver {

    private static final AppInstallReportReceiver sInstance = new AppInstallReportReceiver();
    /**
     * Remembers the context it registered on, so unregistering uses the same one and a second
     * registration does nothing.
     */
    private Context mRegisteredContext;

    public static AppInstallReportReceiver getInstance() {
        return sInstance;
    }

    public synchronized void registerReceiver() {
        Context context = GlobalUtil.getInstance().getContext();
        // With no context yet nothing is registered, and a later call can try again.
        if (mRegisteredContext == null && context != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a "package:" data URI, and Android matches them only when
            // the filter names that scheme.
            filter.addDataScheme("package");
            context.registerReceiver(this, filter);
            mRegisteredContext = context;
        }
    }

    public synchronized void unregisterReceiver() {
        if (mRegisteredContext != null) {
            mRegisteredContext.unregisterReceiver(this);
            mRegisteredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For "package:com.example.app" the scheme-specific part is "com.example.app".
        LogReportManager.getInstance().addReport(intent.getAction() + " " + intent.getData().getSchemeSpecificPart());
    }
}
