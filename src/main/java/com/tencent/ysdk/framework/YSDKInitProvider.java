/*
 * A ContentProvider whose onCreate runs at startup to store the application context and reset the
 * plugin decision. isLoadPlugin then asks PluginManager to load the plugin once and caches the
 * answer for the process. dealWithLaunchCrash clears the preload record so the next start uses the
 * shell. The query, type, insert, delete and update methods do nothing and return null or 0.
 */
package com.tencent.ysdk.framework;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Started by the system before the app, it keeps the application context and decides once whether
 * the SDK's calls go to a loaded plugin or to the shell API.
 */
public class YSDKInitProvider extends ContentProvider {
    private static final String TAG = "YSDK_PLUGIN_InitProvider";
    private static Context sApplicationContext;
    /**
     * Has three states: null until isLoadPlugin first runs, then the load's result for the rest of
     * the process.
     */
    private static Boolean sLoadPlugin;

    @Override
    public boolean onCreate() {
        sApplicationContext = getContext().getApplicationContext();
        sLoadPlugin = null;
        return true;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /** Loads the preloaded plugin on the first call; true while that plugin is in use. */
    public static synchronized boolean isLoadPlugin() {
        if (sLoadPlugin == null) {
            sLoadPlugin = PluginManager.getInstance().load(sApplicationContext);
        }
        return sLoadPlugin;
    }

    /** A call failed: when it came from a plugin, that plugin is not loaded at the next start. */
    public static void dealWithLaunchCrash() {
        // Boolean.TRUE.equals is false for null, so a failure before isLoadPlugin ran clears
        // nothing.
        if (Boolean.TRUE.equals(sLoadPlugin)) {
            Logger.w(TAG, "plugin call failed, the next start takes the shell");
            clearLoadedPlugin(sApplicationContext);
        }
    }

    /** Drops the preload record, so the next start takes the shell API. */
    public static void clearLoadedPlugin(Context context) {
        if (context != null) {
            // Clears every key of sp_preload_plugin, not just one. apply writes the change in the
            // background.
            context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
