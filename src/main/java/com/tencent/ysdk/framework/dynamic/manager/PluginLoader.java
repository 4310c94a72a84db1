/*
 * load first checks that the record's APK exists. It then puts the optimized dex in the
 * per-version odex directory from PluginManager.makePluginDir and builds a DexClassLoader whose
 * parent is this class's loader. Finally it wraps the loader, the record and a new PluginContext
 * in a LoadedPluginInfo.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.context.PluginContext;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin APK: a class loader over it that asks the host first, so the API types stay the
 * host's, and the context that presents it.
 */
public class PluginLoader {
    private static final String TAG = "YSDK_PLUGIN_PluginLoader";

    /** Null when the record's file is missing. */
    public static LoadedPluginInfo load(Context context, PluginFileInfo fileInfo, boolean isPreload) {
        File apk = new File(fileInfo.getFilePath());
        if (!apk.isFile()) {
            Logger.w(TAG, "plugin file missing: " + apk);
            return null;
        }
        String optimizedDir = PluginManager.makePluginDir(fileInfo.getVersionCode(), "odex");
        // Parent delegation means a class present in both host and plugin resolves to the host's
        // copy. The native library path is taken unchanged from the record.
        ClassLoader loader = new DexClassLoader(apk.getAbsolutePath(), optimizedDir, fileInfo.getLibPath(),
                PluginLoader.class.getClassLoader());
        Logger.d(TAG, "loaded plugin " + fileInfo.getVersionCode() + (isPreload ? " (preload)" : ""));
        return new LoadedPluginInfo(fileInfo, loader, new PluginContext(context, fileInfo, loader));
    }
}
