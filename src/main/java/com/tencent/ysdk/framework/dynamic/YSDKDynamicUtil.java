/*
 * Routes calls by method name, through reflection, to an inner API class. When YSDKInitProvider
 * reports a loaded plugin, the call goes to the plugin's core class through PluginCall; otherwise
 * it goes to the shell class through Reflect. Any failure is absorbed: the call returns null, the
 * stack trace is logged, and either the loaded plugin is cleared or crash handling and error
 * reporting run. It also loads native libraries. loadSo goes through the system library path,
 * while the loadPatchLib overloads look for lib<name>.so under ABI-named subdirectories, trying
 * the device's supported ABIs in preference order.
 */
package com.tencent.ysdk.framework.dynamic;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.invoke.PluginCall;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class YSDKDynamicUtil {
    private static final String CORE_API = "com.tencent.ysdk.core.framework.YSDKInnerApi";
    private static final String SHELL_API ="com.tencent.ysdk.shell.framework.YSDKInnerApi";
    private static final String INIT_METHOD ="init";
    private static final String REPORT_ERROR_METHOD ="reportStatError";
    private static final String TAG = "YSDKDynamicUtil";

    /**
     * Keeps the device's ABI preference order, and the LinkedHashSet drops repeats while keeping
     * each name's first position. For example, SUPPORTED_ABIS of arm64-v8a, armeabi-v7a, armeabi
     * gives arm64-v8a, armeabi-v7a, armeabi, with the armeabi added by armeabi-v7a not duplicated
     * by the later armeabi.
     */
    private static Set<String> getLibDirABI() {
        Set<String> res = new LinkedHashSet<>();
        for (String abi : Build.SUPPORTED_ABIS) {
            res.addAll(mapABI(abi));
        }
        return res;
    }

    /**
     * T is chosen by the caller and the result is cast unchecked. Because any Throwable yields
     * null, a caller cannot tell a failed call from a method that returned null.
     */
    public static <T> T invoke(String methodName, Object... args) {
        T result;
        try {
            if (YSDKInitProvider.isLoadPlugin()) {
                result = PluginCall.on(CORE_API).call(methodName, args).get();
            } else {
                result = Reflect.on(SHELL_API).call(methodName, args).get();
            }
        } catch (Throwable throwable) {
            // A failed init clears the loaded plugin. Any other failure runs launch-crash
            // handling, and the error report is skipped only when reportStatError was itself the
            // failing call, so a failed report does not start another report.
            if (!INIT_METHOD.equals(methodName)) {
                YSDKInitProvider.dealWithLaunchCrash();
                if (!REPORT_ERROR_METHOD.equals(methodName)){
                    DynamicInnerApi.reportStatError(null, throwable);
                }
            } else {
                YSDKInitProvider.clearLoadedPlugin(YSDKInitProvider.getApplicationContext());
            }

            result = null;
            Logger.e(TAG, "invoke fail " + Log.getStackTraceString(throwable));
        }
        return result;
    }

    /**
     * Throwables from System.loadLibrary, including UnsatisfiedLinkError, are only logged, so the
     * caller gets no signal that loading failed.
     */
    private static void loadDefaultSo(String libName) {
        Logger.d(TAG, "loadDefaultSo");
        try {
            System.loadLibrary(libName);
            Logger.w(TAG, libName + " so module is OK");
        }catch (Throwable t) {
            Logger.d(TAG, libName + " so module is bad e:" + t.getMessage());
        }
    }

    /**
     * libName must be the bare name without the lib prefix or the .so suffix. For example, dir /x
     * with name foo and ABIs arm64-v8a, armeabi-v7a tries /x/arm64-v8a/libfoo.so and then
     * /x/armeabi-v7a/libfoo.so, taking the first file that exists and is non-empty. Returns true
     * only when System.load succeeds.
     */
    private static boolean loadPatchLib(File dir, String libName) {
        if (dir == null || TextUtils.isEmpty(libName)) {
            Logger.d(TAG, "illegal parameter!");
            return false;
        }
        if (libName.endsWith(".so")) {
            Logger.d(TAG, "illegal libName!");
            return false;
        }

        Set<String> abiSet = getLibDirABI();
        File libFile = null;
        String libFileName = "lib" + libName + ".so";
        for (String abi : abiSet) {
            StringBuilder libPathBuilder = new StringBuilder();
            libPathBuilder.append(dir.getAbsolutePath());
            libPathBuilder.append("/");
            libPathBuilder.append(abi);
            libPathBuilder.append("/");
            libPathBuilder.append(libFileName);
            libFile = new File(libPathBuilder.toString());
            if (libFile.exists() && libFile.length() > 0) {
                break;
            }
            // Reset so that after the loop a null means no candidate matched, instead of holding
            // the last path tried.
            libFile = null;
        }

        if (libFile != null) {
            Logger.d(TAG, "find matched lib file : " + libFile.getAbsolutePath());
            try {
                System.load(libFile.getAbsolutePath());
                Logger.d(TAG, "load patch lib success : " + libName);
                return true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean loadPatchLib(String libraryName) {
        if (TextUtils.isEmpty(libraryName)) {
            Logger.d(TAG, "illegal parameter!");
            return false;
        }
        if (libraryName.endsWith(".so")) {
            Logger.d(TAG, "illegal libName!");
            return false;
        }
        // Needs a loaded plugin, because getLoadedPluginInfo returns null until PluginManager
        // records a full load.
        String libPath = PluginManager.getInstance().getLoadedPluginInfo().getPluginFileInfo().getLibPath();
        return loadPatchLib(new File(libPath), libraryName);
    }

    public static void loadSo(String libName) {
        loadDefaultSo(libName);
    }

    /**
     * Each ABI maps to the directory names searched for it, and an unlisted ABI gives an empty
     * set, so it adds nothing to the search. Both armeabi-v7a and armeabi-v7a-hard search
     * armeabi-v7a first and then armeabi.
     */
    private static Set<String> mapABI(String abi) {
        Set<String> result = new LinkedHashSet<>();
        switch (abi) {
            case "x86":
                result.add("x86");
                break;
            case "x86_64":
                result.add("x86_64");
                break;
            case "mips":
                result.add("mips");
                break;
            case "mips64":
                result.add("mips64");
                break;
            case "arm64-v8a":
                result.add("arm64-v8a");
                break;
            case "armeabi-v7a":
            case "armeabi-v7a-hard":
                result.add("armeabi-v7a");
                result.add("armeabi") ;
                break;
            case "armeabi":
                result.add("armeabi");
                break;
        }
        return result;
    }
}
