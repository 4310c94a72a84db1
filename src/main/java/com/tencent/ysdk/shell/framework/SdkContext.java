/*
 * Keeps the SDK's process-wide state in one eagerly created instance. init loads the config,
 * starts the worker thread and registers for activity callbacks. After that, the callbacks track
 * the game activity and the top activity, and they pass resume, pause and destroy of the game
 * activity on to every added module in insertion order. Settings are read through ConfigSwitch on
 * each call, so nothing here caches them. Most getters that use the context need init to have run
 * first.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.BaseModule;
import com.tencent.ysdk.shell.ConfigSwitch;
import com.tencent.ysdk.shell.EnvUtil;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.UserModuleApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What YSDKApi.init and start set up and the SDK reads: the app and its settings from
 * ysdkconf.ini, the game's activity and the activity on top, the loopers (0 the main one, 1 a
 * worker) and the modules by name, which get the game activity's resume, pause and destroy.
 */
public class SdkContext implements Application.ActivityLifecycleCallbacks {
    private static final String SDK_VERSION = "1.0.0";
    private static final String SDK_TAG = "ysdk_shell";
    private static final SdkContext instance = new SdkContext();

    private Context context;
    private Activity activity;
    private Activity currentActivity;
    private String mainActivityName;
    private HandlerThread worker;
    /**
     * Insertion order is the order in which modules get init and lifecycle calls. Adding a second
     * module with the same name replaces the first but keeps its original position, because
     * LinkedHashMap keeps the order of first insertion.
     */
    private final Map<String, BaseModule> modules = new LinkedHashMap<>();
    private boolean initialized;
    private boolean started;
    private boolean notchSupport;
    private boolean autoLogin;
    private boolean foreground;
    /**
     * The intent last handed to the user module, compared by identity so that a resumed activity
     * with the same intent object is not handled twice.
     */
    private Intent handledIntent;
    private String couponViewActivityClassName;
    /**
     * Starts true, so sensitive permissions are allowed until the game turns them off.
     */
    private boolean sensitivePermissionAllowed = true;

    public static SdkContext getInstance() {
        return instance;
    }

    /** Takes the app, its settings and the worker looper; a second call changes nothing. */
    public synchronized void init(Context appContext) {
        // This guard prevents a second worker thread and a second callback registration; the
        // method is synchronized so two racing calls cannot both get past it.
        if (initialized) {
            return;
        }
        // Keeps the application context, not the one passed in, so an activity handed to init is
        // not kept alive.
        context = appContext.getApplicationContext();
        ConfigSwitch.load(context);
        worker = new HandlerThread("YSDK-worker");
        worker.start();
        ((Application) context).registerActivityLifecycleCallbacks(this);
        // A name set through setMainActivity before init wins. Otherwise the launcher activity's
        // class is used, and with no launch intent the name stays null.
        if (mainActivityName == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mainActivityName = launch == null ? null : launch.getComponent().getClassName();
        }
        initialized = true;
    }

    public void setStarted() {
        started = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isTipsEnabled() {
        return ConfigSwitch.getBoolean("YSDK_TIPS_SWITCH", false);
    }

    public boolean isDebug() {
        return ConfigSwitch.getBoolean("YSDK_DEBUG_SWITCH", false);
    }

    public boolean isAutoLoginEnabled() {
        return ConfigSwitch.getBoolean("YSDK_AUTO_LOGIN_SWITCH", true);
    }

    /** Whether the login under way was started by the SDK, not by the player. */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** The activity the login UI's coupon view shows in. */
    public void setCouponViewActivityClassName(String className) {
        couponViewActivityClassName = className;
    }

    /** Before init, the application context the init provider kept. */
    public Context getContext() {
        // Falls back to the init provider's context so callers can read settings before init.
        return context != null ? context : YSDKInitProvider.getApplicationContext();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /** Writes the bitmap as a PNG among the app's files; answers the file. */
    public File saveBitmap(Bitmap bitmap) {
        File file = new File(context.getFilesDir(), "ysdk_image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On an IOException the error is only logged, and the same File is still returned.
            Logger.error("YSDK_CONTEXT", "bitmap not saved: " + e);
        }
        return file;
    }

    /** The game's activity. */
    public Activity getActivity() {
        return activity;
    }

    /** The activity on top, the game's or another. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setMainActivity(String className) {
        mainActivityName = className;
    }

    /**
     * 0 selects the main looper and any other value selects the worker, which exists only after
     * init.
     */
    public Looper getLooper(int which) {
        return which == 0 ? Looper.getMainLooper() : worker.getLooper();
    }

    public String getAppId() {
        return ConfigSwitch.getString("QQ_APP_ID", "");
    }

    public String getWXAppId() {
        return ConfigSwitch.getString("WX_APP_ID", "");
    }

    public String getOfferId() {
        return ConfigSwitch.getString("OFFER_ID", "");
    }

    public String getChannel() {
        return ConfigSwitch.getString("CHANNEL", "");
    }

    public String getSourceChannel() {
        return getChannel();
    }

    /** Where the SDK's backend answers, in the environment in use. */
    public String getServerUrl() {
        // EnvUtil's environment picks the key: "test" reads YSDK_TEST_URL, anything else reads
        // YSDK_URL, and "" is the default.
        return ConfigSwitch.getString("test".equals(EnvUtil.getEnv()) ? "YSDK_TEST_URL" : "YSDK_URL", "");
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getSdkTag() {
        return SDK_TAG;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo(context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo(context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public void setNotchSupport(boolean support) {
        notchSupport = support;
    }

    public boolean isNotchSupport() {
        return notchSupport;
    }

    public void setSensitivePermissionAllowed(boolean allowed) {
        sensitivePermissionAllowed = allowed;
    }

    public boolean isSensitivePermissionAllowed() {
        return sensitivePermissionAllowed;
    }

    public boolean isPlatformInstalled(ePlatform platform) {
        String pkg = getPlatformPackage(platform);
        return pkg != null && getPackageInfo(pkg) != null;
    }

    /** The version name of the platform's app, or "" when it is not installed. */
    public String getPlatformAppVersion(ePlatform platform) {
        String pkg = getPlatformPackage(platform);
        PackageInfo info = pkg == null ? null : getPackageInfo(pkg);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Only QQ, WX and MyApp map to a package; every other platform gets null, which
     * isPlatformInstalled turns into false without a lookup.
     */
    private static String getPlatformPackage(ePlatform platform) {
        if (platform == ePlatform.QQ) {
            return "com.tencent.mobileqq";
        } else if (platform == ePlatform.WX) {
            return "com.tencent.mm";
        } else if (platform == ePlatform.MyApp) {
            return "com.tencent.android.qqdownloader";
        }
        return null;
    }

    /**
     * A package the package manager does not know gives null instead of an exception, and every
     * caller here checks for that.
     */
    private PackageInfo getPackageInfo(String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Keeps the module under its moduleName and starts it. */
    public void addModule(BaseModule module) {
        if (module == null) {
            return;
        }
        // put comes before init, so the module can already be found by name while its init runs.
        modules.put(module.getModuleName(), module);
        module.init();
        Logger.debug("YSDK_CONTEXT", "module " + module.getModuleName() + " started");
    }

    public BaseModule getModule(String moduleName) {
        return modules.get(moduleName);
    }

    private void track(Activity a) {
        currentActivity = a;
        // When no main activity name is known, every tracked activity becomes the game activity.
        // For example, a login screen started on top would then replace it.
        if (a.getClass().getName().equals(mainActivityName) || mainActivityName == null) {
            activity = a;
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        track(a);
    }

    @Override
    public void onActivityStarted(Activity a) {
        track(a);
    }

    @Override
    public void onActivityResumed(Activity a) {
        track(a);
        foreground = true;
        // Module resume and intent handling run only for the game activity; other activities only
        // update currentActivity and foreground.
        if (a == activity) {
            UserModuleApi user = (UserModuleApi) getModule("user");
            // Each new intent object reaches the user module once, on the first resume that sees
            // it.
            if (user != null && a.getIntent() != handledIntent) {
                handledIntent = a.getIntent();
                user.handleIntent(handledIntent);
            }
            for (BaseModule module : modules.values()) {
                module.onResume(a);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        // Cleared for any activity. When the app moves between its own activities, the next resume
        // sets it again.
        foreground = false;
        if (a == activity) {
            for (BaseModule module : modules.values()) {
                module.onPause(a);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // Nulling both references keeps a destroyed activity from being handed out. Modules hear
        // onDestroy only for the game activity.
        if (a == currentActivity) {
            currentActivity = null;
        }
        if (a == activity) {
            activity = null;
            for (BaseModule module : modules.values()) {
                module.onDestroy();
            }
        }
    }
}
