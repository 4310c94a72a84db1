/*
 * An immutable bundle built by PluginLoader.load. It holds the record it loaded from, the
 * DexClassLoader over the APK, and the PluginContext made from both. PluginCall reaches plugin
 * classes through getClassLoader. All three references are fixed at construction.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import com.tencent.ysdk.framework.dynamic.context.PluginContext;

/**
 * A loaded plugin: its record, its class loader and the context that presents it.
 */
public class LoadedPluginInfo {
    private final PluginFileInfo mPluginFileInfo;
    private final ClassLoader mClassLoader;
    private final PluginContext mPluginContext;

    public LoadedPluginInfo(PluginFileInfo pluginFileInfo, ClassLoader classLoader, PluginContext pluginContext) {
        mPluginFileInfo = pluginFileInfo;
        mClassLoader = classLoader;
        mPluginContext = pluginContext;
    }

    public PluginFileInfo getPluginFileInfo() {
        return mPluginFileInfo;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public PluginContext getPluginContext() {
        return mPluginContext;
    }
}
