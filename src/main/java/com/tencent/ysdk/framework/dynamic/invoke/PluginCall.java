/*
 * Loads and initializes className with the class loader of PluginManager's loaded plugin. A
 * Reflect call then reaches the plugin's copy of the class, not the host's.
 */
package com.tencent.ysdk.framework.dynamic.invoke;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;

/**
 * Reflect's calls against a class of the loaded plugin, found through the plugin's class loader.
 */
public class PluginCall {
    public static Reflect on(String className) {
        return Reflect.on(className, PluginManager.getInstance().getLoadedPluginInfo().getClassLoader());
    }
}
