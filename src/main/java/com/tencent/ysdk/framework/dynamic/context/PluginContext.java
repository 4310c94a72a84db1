/*
 * Wraps the host Context so that code from a plugin APK sees the plugin's own resources, assets,
 * code path, class loader and theme, while the application context and op package name still come
 * from the host. The constructor parses the APK to build the Resources and then the theme, so the
 * plugin file must be readable when the object is created. Storage calls for directories, files,
 * shared preferences and file streams are redirected to prefixed names in the host's storage. This
 * keeps plugin data apart from host data that has the same name.
 */
package com.tencent.ysdk.framework.dynamic.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PluginContext extends ContextThemeWrapper {
    private PluginFileInfo mPluginFileInfo;
    private ClassLoader mPluginClassLoader;

    private Resources mPluginResources;
    private Resources.Theme mPluginTheme;

    private ApplicationInfo mPluginApplicationInfo;
    private Context mHostContext;

    public PluginContext(Context hostContext, PluginFileInfo pluginFileInfo, ClassLoader pluginClassLoader) {
        super(hostContext, 0);
        mHostContext = hostContext;
        mPluginFileInfo = pluginFileInfo;
        mPluginClassLoader = pluginClassLoader;
        // The theme is built from the plugin resources, so the resources must be created first. A
        // failure in createResources is rethrown as a RuntimeException, which aborts construction.
        mPluginResources = createResources(pluginFileInfo.getFilePath(), hostContext);
        mPluginTheme = getPluginTheme(mPluginResources);
    }

    private Resources createResources(String apkPath, Context hostContext) {
        try {
            PackageManager packageManager = hostContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
            // Both source paths are pointed at the APK so that getResourcesForApplication reads
            // resources from the archive. If the archive cannot be parsed, getPackageArchiveInfo
            // gives null, and the resulting exception is wrapped and rethrown below.
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            packageInfo.applicationInfo.sourceDir = apkPath;
            return packageManager.getResourcesForApplication(packageInfo.applicationInfo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns a dotted resource name into its int value by reflecting on the nested R class. For
     * com.android.internal.R.style.Theme, the text up to and including ".R" gives
     * com.android.internal.R, the last segment gives the field Theme, and the segment before it
     * gives style. The class loaded is therefore com.android.internal.R$style. Any failure returns
     * -1.
     */
    private  int getInnerRIdValue(String resourceName) {
        try {
            StringBuilder classNameBuilder = new StringBuilder();
            String rClassName = resourceName.substring(0, 2 + resourceName.indexOf(".R."));
            int lastDot = resourceName.lastIndexOf(".");
            String fieldName = resourceName.substring(lastDot + 1, resourceName.length());
            String typePath = resourceName.substring(0, lastDot);
            int typeDot = typePath.lastIndexOf(".");
            String typeName = typePath.substring(typeDot + 1, typePath.length());
            classNameBuilder.append(rClassName).append("$").append(typeName);
            Class typeClass = Class.forName(classNameBuilder.toString());
            return typeClass.getDeclaredField(fieldName).getInt(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    private Resources.Theme getPluginTheme(Resources resources) {
        if (resources == null) return null;
        Resources.Theme theme = resources.newTheme();
        int themeValue = getInnerRIdValue("com.android.internal.R.style.Theme");
        // Passing true forces the base style's attributes over any already in the fresh theme.
        theme.applyStyle(themeValue, true);
        return theme;
    }

    @Override
    public Context getApplicationContext() {
        return mHostContext;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        // The application info is parsed from the archive once and cached. If parsing fails, the
        // host's ApplicationInfo is cached instead, so a later call does not try the archive
        // again.
        if (mPluginApplicationInfo == null) {
            PackageInfo info = mHostContext.getPackageManager().getPackageArchiveInfo(mPluginFileInfo.getFilePath(), 0);
            if (info != null) mPluginApplicationInfo = info.applicationInfo;
        }

        if (mPluginApplicationInfo == null) mPluginApplicationInfo = mHostContext.getApplicationInfo();
        return mPluginApplicationInfo;
    }

    @Override
    public AssetManager getAssets() {
        return mPluginResources.getAssets();
    }

    @Override
    public File getCacheDir() {
        // Resolved through getDir with a fixed name, so the plugin gets its own private directory
        // instead of the host's cache directory.
        String path = "plugin_cache_com.tencent.ysdkcore";
        return super.getDir(path, Context.MODE_PRIVATE);
    }

    @Override
    public ClassLoader getClassLoader() {
        // The host's class loader is used only when no plugin loader was supplied.
        if (mPluginClassLoader != null) {
            return mPluginClassLoader;
        }
        return super.getClassLoader();
    }

    @Override
    public File getDir(String name, int mode) {
        // For example, getDir("logs", mode) returns the host directory named
        // plugin_dir_com.tencent.ysdkcore_logs.
        String path = "plugin_dir_com.tencent.ysdkcore_" + name;
        return super.getDir(path, mode);
    }

    @Override
    public File getFilesDir() {
        String path = "plugin_files_com.tencent.ysdkcore";
        return super.getDir(path, Context.MODE_PRIVATE);
    }

    @Override
    public String getOpPackageName() {
        // Called reflectively on the host context, so this returns the host's value, unlike
        // getPackageName.
        return Reflect.on(mHostContext).call("getOpPackageName").get();
    }

    @Override
    public String getPackageCodePath() {
        return mPluginFileInfo.getFilePath();
    }

    @Override
    public String getPackageName() {
        // This fixed plugin package name differs from the host's and also appears in the storage
        // names built in this class.
        return "com.tencent.ysdkcore";
    }

    @Override
    public Resources getResources() {
        return mPluginResources;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // For example, the name cfg opens the host preferences file
        // plugin_prefs_com.tencent.ysdkcore_cfg.
        String path = "plugin_prefs_com.tencent.ysdkcore_" + name;
        return super.getSharedPreferences(path, mode);
    }

    @Override
    public Resources.Theme getTheme() {
        if (mPluginTheme != null) {
            return mPluginTheme;
        }
        return super.getTheme();
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        // openFileInput adds the same plugin_output_ prefix, so a file written here reads back
        // under the same name. The two prefixes must stay identical.
        String path = "plugin_output_" + name;
        return super.openFileOutput(path, mode);
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return super.openFileInput("plugin_output_" + name);
    }
}
