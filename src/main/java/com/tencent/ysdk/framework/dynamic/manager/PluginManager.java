/*
 * A process-wide singleton that tracks at most one fully loaded plugin and decides whether a
 * described plugin may load. The plugin's host-version range must include PLUGIN_HOST_VERSION, and
 * its version must be greater than the built-in LOCAL_PLUGIN_VERSION. load reads the plugin
 * description saved in the sp_preload_plugin preferences and passes it to loadPlugin, which
 * delegates to PluginLoader and records the result only for a full load. Static helpers build the
 * storage layout: a base directory under the app's private ysdkplugins directory, then
 * subdirectories for version and type.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;

public class PluginManager {
    public static final boolean IS_DEBUG = false;
    /**
     * Returned by getLoadedPluginVersion while nothing is loaded.
     */
    private static final int UN_LOADED_VERSION = -1;
    public static final int LOCAL_PLUGIN_VERSION = 1;
    public static final int PLUGIN_HOST_VERSION = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;
    private static final String TAG = "YSDK_PLUGIN_PluginManager";
    private LoadedPluginInfo mLoadedPluginInfo = null;
    private static PluginManager sInstance;
    /**
     * Computed from the first context passed to getPluginBaseDir and reused from then on, so later
     * context arguments are ignored.
     */
    private static String mPluginBaseDir ;

    private PluginManager() {
    }

    /**
     * Both bounds are inclusive. For example, a range of 3 to 5 accepts host version 5 and rejects
     * host version 6.
     */
    private boolean checkHostVersion(PluginFileInfo fileInfo) {
        int minVer = fileInfo.getMinHostVersion();
        int maxVer = fileInfo.getMaxHostVersion();
        int hostVer = PLUGIN_HOST_VERSION;
        return hostVer <= maxVer && hostVer >= minVer;
    }

    /**
     * The instance is created lazily on the first call, with a second null check inside the lock
     * so that threads racing past the first check create only one.
     */
    public static PluginManager getInstance() {
        if(sInstance == null) {
            synchronized (PluginManager.class) {
                if(sInstance == null) {
                    sInstance = new PluginManager();
                }
            }
        }
        return sInstance;
    }

    public static String getPluginBaseDir(Context context) {
        if (!TextUtils.isEmpty(mPluginBaseDir)) return mPluginBaseDir;
        String baseDir = "ysdkplugins";
        File dir = context.getDir(baseDir, Context.MODE_PRIVATE);
        // Only the ysdkplugins directory is created here; the com.tencent.ysdkcore subdirectory is
        // created later by mkdirs in makePluginDir.
        if (!dir.exists()) dir.mkdirs();
        mPluginBaseDir = dir.getAbsolutePath()+ File.separator + "com.tencent.ysdkcore";
        return mPluginBaseDir;
    }

    private PluginFileInfo getPreLoadPluginInfo(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        // load treats a null result as meaning no plugin has been recorded.
        return new PluginFileInfo().readFromSp(sp);
    }

    public LoadedPluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    public int getLoadedPluginVersion() {
        if (mLoadedPluginInfo == null) {
            return UN_LOADED_VERSION;
        }
        return mLoadedPluginInfo.getPluginFileInfo().getVersionCode();
    }

    /**
     * 加载预加载记录中的插件
     * @param context application 中的context.
     * @return true 加载插件成功，false 加载插件失败
     */
    public boolean load(Context context) {
        PluginFileInfo fileInfo = getPreLoadPluginInfo(context);
        if (fileInfo != null) {
            Logger.d("YSDK_PLUGIN","load pluginFileInfo not null");
            return loadPlugin(context, fileInfo,false);
        }
        Logger.w("YSDK_PLUGIN", "pluginFileInfo is null");
        return false;
    }

    /**
     *
     * @param context  context
     * @param fileInfo 需要加载的插件信息
     * @param isPreload 是否仅为预加载
     * @return 是否加载成功
     */
    public boolean loadPlugin(Context context, PluginFileInfo fileInfo, boolean isPreload) {
        Logger.d(TAG, "loadPluginAsync enter...");

        if (context == null || fileInfo == null) {
            Logger.e(TAG, "loadPlugin return. context=" + context + ". pluginInfo=" + fileInfo);
            return false;
        }

        if (!checkHostVersion(fileInfo)) {
            return false;
        }

        // A plugin whose version is at most 1 is refused, so only a version newer than the
        // built-in one can load.
        if (fileInfo.getVersionCode() <= LOCAL_PLUGIN_VERSION) {
            // 内置插件的加载抑制
            return false;
        }

        boolean loadFlag = false;
        try {
            LoadedPluginInfo loadedInfo = PluginLoader.load(context, fileInfo, isPreload);
            if (loadedInfo != null) {
                // A successful preload returns true but leaves mLoadedPluginInfo unchanged, so the
                // active plugin and getLoadedPluginVersion stay as they were.
                if (!isPreload) {
                    mLoadedPluginInfo = loadedInfo;
                    Logger.d(TAG, "loadSuccess plugin=" + mLoadedPluginInfo.getPluginFileInfo().getVersionCode());
                }
                loadFlag = true;
            }
        }catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        Logger.d(TAG, "LoadPlugin done. result:" + loadFlag);
        return loadFlag;
    }

    /**
     * For example, version 7 and type lib give <base>/7/lib, which is created if it does not
     * exist. The base directory comes from YSDKInitProvider's application context, so that context
     * must already be available.
     */
    public static String makePluginDir(int version, String type) {
        Context context = YSDKInitProvider.getApplicationContext();
        String baseDir = getPluginBaseDir(context);
        String pluginDir = baseDir + File.separator + version + File.separator +type;
        File file = new File(pluginDir);
        if (!file.exists()) file.mkdirs();
        return pluginDir;
    }

    private void preload(Context context, PluginFileInfo fileInfo) {
        PluginDownloadApi.getPluginDownloadApi().pluginOdex(context,fileInfo);
    }
}
