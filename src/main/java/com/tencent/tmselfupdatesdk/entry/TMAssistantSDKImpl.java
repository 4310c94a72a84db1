/*
 * Serves as the SDK's single entry point: a lazily created singleton that forwards each public
 * call to one of three back ends. Self-update and app-update calls go straight to the TMSelfUpdate
 * singleton. File-download calls and YYB calls fetch the TMSDKDownload or TMYYBDownload singleton
 * by reflection on every call. When that lookup throws ReflectException or yields null, they log
 * and then return a fixed fallback value or do nothing. Four init methods first run initGlobal,
 * which stores the application context and starts beacon reporting, before handing off to their
 * back end; the other methods do no setup of their own.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.GlobalManager;
import com.tencent.tmassistantbase.module.entry.ISDKCommonInterface;
import com.tencent.tmassistantbase.module.entry.ISDKDownloadInterface;
import com.tencent.tmassistantbase.module.entry.ISelfUpdateInterface;
import com.tencent.tmassistantbase.module.entry.IYYBDownloadInterface;
import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.TMSelfUpdate;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.framework.dynamic.utils.ReflectException;

import java.util.ArrayList;
import java.util.Map;

// The SDK and YYB download modules are optional; they are looked up by reflection and may be missing.
public class TMAssistantSDKImpl extends TMAssistantSDK {
    /**
     * Used only by the TMLog line in switchLog; the module-missing errors below are logged under
     * the literal tag "TMAssistantSDK" instead.
     */
    private static final String TAG = "TMAssistantSDK_Impl";
    /**
     * volatile is what makes the double-checked locking in get() work: without it, a thread that
     * skips the lock could see a reference to an instance whose construction is not yet visible to
     * it.
     */
    private static volatile TMAssistantSDKImpl sInstance = null;
    /**
     * Application context from the most recent initGlobal call; it stays null until one of the
     * four init methods has run at least once.
     */
    private Context mContext;

    public static TMAssistantSDKImpl get() {
        // The first check lets every call after creation return without taking the class lock.
        if (sInstance == null) {
            synchronized (TMAssistantSDKImpl.class) {
                // The second check is needed because two threads can both pass the first check;
                // only the one that takes the lock first creates the instance, and the other then
                // finds it set.
                if (sInstance == null) {
                    sInstance = new TMAssistantSDKImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so get() is the only way to obtain an instance and every caller shares the same
     * one.
     */
    private TMAssistantSDKImpl() {
    }

    /**
     * A null context throws NullPointerException at getApplicationContext, before any global state
     * is touched. The application context is stored, not the argument itself, so an Activity
     * passed in is not kept alive by this field or by GlobalUtil. This runs again on every init
     * call, so the context and beacon setup are re-applied each time rather than guarded to run
     * once.
     */
    private void initGlobal(Context context) {
        this.mContext = context.getApplicationContext();
        GlobalUtil.getInstance().setContext(this.mContext);
        BeaconReportManager.getInstance().init();
    }

    @Override
    public void switchLog(boolean enable) {
        // The log line is written before the switch is applied, so it goes out under the previous
        // logging setting.
        TMLog.i(TAG, "switchLog enable=" + enable);
        GlobalManager.self().switchLog(enable);
    }

    @Override
    public void switchEnvironment(int type) {
        // The type value is passed on unchanged; any range checking happens inside GlobalManager.
        GlobalManager.self().setServerTypeDebugMode(type);
    }

    /**
     * The name and version getters are static and hold no state, so they can be read before get()
     * or any init method is called.
     */
    public static String getSDKName() {
        return "selfUpdate";
    }

    public static String getSDKVersionName() {
        return "3.0.10";
    }

    public static int getSDKVersionCode() {
        return 3081;
    }

    public static int getSDKBuildNo() {
        // Parses a constant string rather than returning an int directly. The catch returns 1000
        // only if parsing throws, after printing the stack trace; otherwise the parsed number is
        // returned.
        try {
            return Integer.parseInt("2023");
        } catch (Throwable th) {
            th.printStackTrace();
            return 1000;
        }
    }

    @Override
    public int initSelfUpdate(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException {
        // initGlobal must run first so the global context and beacon reporting are set before
        // TMSelfUpdate starts. The original context, not the application context, is what
        // TMSelfUpdate receives. NameNotFoundException from TMSelfUpdate is not caught here and
        // reaches the caller, and the returned int is TMSelfUpdate's own result.
        initGlobal(context);
        return TMSelfUpdate.get().initSelfUpdate(context, qua, tmSelfUpdateListener, yybDownloadListener, opt);
    }

    @Override
    public int initSelfUpdateDebug(Context context, String qua, ITMSelfUpdateListener tmSelfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle opt) throws PackageManager.NameNotFoundException {
        // Same setup as initSelfUpdate; the only difference is which TMSelfUpdate method receives
        // the arguments.
        initGlobal(context);
        return TMSelfUpdate.get().initSelfUpdateDebug(context, qua, tmSelfUpdateListener, yybDownloadListener, opt);
    }

    /**
     * The methods from here through onActivityResume call TMSelfUpdate directly, not through
     * reflection. They therefore have no module-missing fallback and no logging, and any exception
     * from TMSelfUpdate propagates to the caller.
     */
    @Override
    public int checkYYBInstallState() {
        return TMSelfUpdate.get().checkYYBInstallState();
    }

    @Override
    public void startPreDownloadYYB(boolean forceDownload) {
        TMSelfUpdate.get().startPreDownloadYYB(forceDownload);
    }

    @Override
    public void cancelYYBDownload() {
        TMSelfUpdate.get().cancelYYBDownload();
    }

    @Override
    public void startYYBInstallIfDownloaded() {
        TMSelfUpdate.get().startYYBInstallIfDownloaded();
    }

    @Override
    public void checkYYBDownloaded() {
        TMSelfUpdate.get().checkYYBDownloaded();
    }

    @Override
    public int startSelfUpdate(boolean isSilentMode) {
        // The int result comes straight from TMSelfUpdate; no value is substituted here.
        return TMSelfUpdate.get().startSelfUpdate(isSilentMode);
    }

    @Override
    public void checkSelfUpdate() {
        TMSelfUpdate.get().checkSelfUpdate();
    }

    @Override
    public void registerAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        TMSelfUpdate.get().registerAppUpdateListener(appUpdateListener);
    }

    @Override
    public void unRegisterAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        TMSelfUpdate.get().unRegisterAppUpdateListener(appUpdateListener);
    }

    @Override
    public void checkAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMSelfUpdate.get().checkAppUpdate(appInfoList);
    }

    @Override
    public void startAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMSelfUpdate.get().startAppUpdate(appInfoList);
    }

    @Override
    public void startAppUpdateByPkg(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMSelfUpdate.get().startAppUpdateByPkg(appInfoList);
    }

    @Override
    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appInfo) {
        // Returns whatever TMSelfUpdate returns for this app, without a null check or fallback.
        return TMSelfUpdate.get().getAppUpdateState(appInfo);
    }

    @Override
    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> appInfoList) {
        TMSelfUpdate.get().pauseAppUpdate(appInfoList);
    }

    @Override
    public void onActivityResume() {
        TMSelfUpdate.get().onActivityResume();
    }

    /**
     * Tears down the self-update module first, then the SDK download module. Both are looked up by
     * reflection and skipped when get() returns null; a missing download module is logged as in
     * the other download methods. Only the common destroy() is used, whichever interface the cast
     * names.
     */
    @Override
    public void destroy() {
        // This lookup is outside the try block. A ReflectException raised here therefore leaves
        // destroy() before the download module below is reached. A null result only skips the
        // self-update teardown.
        ISDKCommonInterface selfUpdate = (ISelfUpdateInterface) Reflect.on("com.tencent.tmselfupdatesdk.TMSelfUpdate").call("get").get();
        if (selfUpdate != null) {
            selfUpdate.destroy();
        }
        // The try covers only the download-module teardown, so a missing download module still
        // lets the self-update teardown above take effect first.
        try {
            ISDKCommonInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                downloader.destroy();
            }
        } catch (ReflectException e) {
            // Fixed error text, the same for every SDK download-module failure in this class. It
            // is written with android.util.Log directly, not through TMLog.
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public void initDownloader(Context context) {
        // initGlobal runs before the lookup, so the global context and beacon reporting are set up
        // even when the download module turns out to be absent.
        initGlobal(context);
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                // The caller's context is forwarded as given, not the application context stored
                // by initGlobal.
                downloader.initDownloader(context);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public int startDownloadTask(String downloadUrl, int fileType, String savePath, String fileName, Map<String, String> refInfo, Bundle opt) throws InterruptedException {
        // Every call repeats the reflective lookup rather than caching the module. Only
        // ReflectException is caught; InterruptedException or any other exception from the
        // module's own startDownloadTask reaches the caller.
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.startDownloadTask(downloadUrl, fileType, savePath, fileName, refInfo, opt);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        // Reached when get() returned null or the lookup threw. A 0 here is indistinguishable, to
        // the caller, from a 0 returned by the module itself.
        return 0;
    }

    @Override
    public int startDownloadTask(String downloadUrl, String savePath, String fileName, Bundle opt) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.startDownloadTask(downloadUrl, savePath, fileName, opt);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return 0;
    }

    @Override
    public int startDownloadTask(String downloadUrl, String savePath, Bundle opt) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.startDownloadTask(downloadUrl, savePath, opt);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return 0;
    }

    @Override
    public int startDownloadTask(String downloadUrl, String savePath, Map<String, String> refInfo, Bundle opt) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.startDownloadTask(downloadUrl, savePath, refInfo, opt);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return 0;
    }

    @Override
    public void pauseDownloadTask(String downloadUrl) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                downloader.pauseDownloadTask(downloadUrl);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public void cancelDownloadTask(String downloadUrl) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                downloader.cancelDownloadTask(downloadUrl);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getDownloadTaskState(String downloadUrl) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.getDownloadTaskState(downloadUrl);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return null;
    }

    @Override
    public boolean registerDownloadStateListener(IDownloadStateListener callback) {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.registerDownloadStateListener(callback);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return true;
    }

    @Override
    public boolean unRegisterDownloadTaskListener(IDownloadStateListener callback) {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.unRegisterDownloadTaskListener(callback);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return true;
    }

    /**
     * The fallback version is 0.
     */
    @Override
    public int getDownloadServiceVersion() {
        try {
            // The fallback 0 covers both a thrown ReflectException and a null module from get().
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.getDownloadServiceVersion();
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return 0;
    }

    @Override
    public boolean isYYBSupportInstallStateCallback() {
        // The YYB methods look up TMYYBDownload instead of TMSDKDownload and log a different fixed
        // message. Here false is the fallback, so an absent YYB module reads as not supporting
        // install-state callbacks.
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.isYYBSupportInstallStateCallback();
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return false;
    }

    @Override
    public int initTMAssistantCallYYBApi(Context context) {
        // initGlobal runs before the YYB lookup, as in initDownloader, so global setup happens
        // even if the YYB module is missing; the fallback result is 0.
        initGlobal(context);
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.initTMAssistantCallYYBApi(context);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return 0;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String downloadUrl) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.getYYBDownloadTaskState(downloadUrl);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return null;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct downloadParam) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.getYYBDownloadTaskState(downloadParam);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return null;
    }

    @Override
    public boolean registerCallYYBListener(ITMAssistantCallBackListener callback) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.registerCallYYBListener(callback);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return true;
    }

    @Override
    public boolean unregisterCallYYBListener(ITMAssistantCallBackListener callback) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.unregisterCallYYBListener(callback);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return true;
    }

    @Override
    public void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                yybDownloader.startToYYBDownloadTaskList(context, downloadParam, isResume, isRemind, reportScene);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public void startToAppDetail(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                yybDownloader.startToAppDetail(context, downloadParam, isResume, isRemind, reportScene);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public void startToWebView(Context context, String url) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                yybDownloader.startToWebView(context, url);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public boolean isAllDownloadFinished() throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                return downloader.isAllDownloadFinished();
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return true;
    }

    @Override
    public void setDownloadSDKMaxTaskNum(int maxNum) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                downloader.setDownloadSDKMaxTaskNum(maxNum);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public void setDownloadSDKWifiOnly(boolean onlyWifi) throws InterruptedException {
        try {
            ISDKDownloadInterface downloader = (ISDKDownloadInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
            if (downloader != null) {
                downloader.setDownloadSDKWifiOnly(onlyWifi);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528SDK\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public boolean isYYBSupportFileDownload() {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                return yybDownloader.isYYBSupportFileDownload();
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
        return false;
    }

    @Override
    public void startDownloadFileByYYB(String taskName, Map<String, String> cookie) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                yybDownloader.startDownloadFileByYYB(taskName, cookie);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }

    @Override
    public void pauseFileDownload(String url) {
        try {
            IYYBDownloadInterface yybDownloader = (IYYBDownloadInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
            if (yybDownloader != null) {
                yybDownloader.pauseFileDownload(url);
            }
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "\u4f7f\u7528\u5e94\u7528\u5b9d\u4e0b\u8f7d\u6a21\u5757\u672a\u52a0\u8f7d\uff0c\u8bf7\u4f7f\u7528\u5305\u542b\u6b64\u6a21\u5757\u7684SDK\uff01");
        }
    }
}
