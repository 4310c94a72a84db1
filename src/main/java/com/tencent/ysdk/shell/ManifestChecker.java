/*
 * Checks the app's own manifest against what the payment components expect, and records mismatches
 * through ConfigChecker. checkPermissions compares five required permissions with those the app
 * requests. checkPayActivities looks up four payment activities by component name and checks the
 * attributes each one needs: theme, orientation, configChanges, soft input mode, launch mode,
 * exported flag or intent filter. Errors this class finds go through reportError, which records
 * the message and logs a notice. A false result from ConfigChecker's own checks only logs the
 * notice here.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.Arrays;
import java.util.List;

public class ManifestChecker extends ConfigChecker
{
	protected static void checkPermissions()
	{
		// Each listed permission that is absent adds its own error, so all missing permissions are
		// reported in one pass.
		String[] permissions = { 
					"android.permission.INTERNET", 
					"android.permission.ACCESS_NETWORK_STATE",
					"android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_PHONE_STATE",
					"android.permission.ACCESS_WIFI_STATE"
				};
		
		PackageManager pm = SdkContext.getInstance().getContext().getPackageManager();
		String pkgName = SdkContext.getInstance().getContext().getPackageName();
		try {
			PackageInfo appInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest requests none. The empty array used
			// then makes every required permission count as missing.
			List<String> sys_permission = Arrays.asList(appInfo.requestedPermissions == null ? new String[0] : appInfo.requestedPermissions);
			for(int i=0; i<permissions.length; ++i)
			{
				if(!sys_permission.contains(permissions[i]))
				{
					reportError("Missing Android Permission " + permissions[i]);
				}
			}
		} catch (NameNotFoundException e) {
			// If the app's own package cannot be found, one parse error is recorded in place of
			// the per-permission errors.
			e.printStackTrace();
			reportError("Parse Android Permission error");
		}
	}

    /**
     * Each activity is checked in its own try block, so a missing declaration does not stop the
     * later checks.
     */
    protected static void checkPayActivities() {

        Context context = SdkContext.getInstance().getContext();
        String pkgName = context.getPackageName();
        checkPayProxyActivity(context, pkgName);
        checkWxPayActivity(context, pkgName);
        checkQWalletActivity(context, pkgName);
        checkJsBridgeActivity(context, pkgName);
    }

    private static void checkJsBridgeActivity(Context context, String pkgName) {
        try {
            // Throws NameNotFoundException when the activity is not declared, and the catch below
            // turns that into a reported error.
            ActivityInfo actInfo = context.getPackageManager().getActivityInfo(new ComponentName(pkgName, "com.tencent.midas.jsbridge.APWebJSBridgeActivity"), PackageManager.GET_META_DATA);

            if (!ConfigChecker.checkConfigChanges(actInfo, "com.tencent.midas.jsbridge.APWebJSBridgeActivity")) {
                logConfigError();
            }

            // softInputMode holds the whole windowSoftInputMode value, state and adjust bits
            // together. The equality therefore holds only for stateAlwaysHidden with no adjust
            // flag; stateAlwaysHidden with adjustResize fails it.
            if(actInfo.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN){

                String errMsg = "AndroidMainfest: the windowSoftInputMode of com.tencent.midas.jsbridge.APWebJSBridgeActivity must be :stateAlwaysHidden";
                reportError(errMsg);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            String errMsg = "AndroidMainfest: activity: com.tencent.midas.jsbridge.APWebJSBridgeActivityhas not been declared in AndroidMainfest.xml !";
            reportError(errMsg);
        }
    }

    // com.tencent.midas.proxyactivity.APMidasPayProxyActivity
    private static void checkPayProxyActivity(Context context, String pkgName) {

        try {
            ActivityInfo actInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(pkgName, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"),
                    PackageManager.GET_META_DATA);

            if (!ConfigChecker.checkTheme(actInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity")) {
                logConfigError();
            }

            // Called for its own effect; nothing here depends on its outcome.
            ConfigChecker.checkScreenOrientation(actInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");

            if (!ConfigChecker.checkConfigChanges(actInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity")) {
                logConfigError();
            }

        } catch (NameNotFoundException e) {
            e.printStackTrace();
            String errMsg = "AndroidMainfest: activity: com.tencent.midas.proxyactivity.APMidasPayProxyActivityhas not been declared in AndroidMainfest.xml !";
            reportError(errMsg);
        }
    }

    /**
     * Adds the message to ConfigChecker's error list, then logs the notice.
     */
    private static void reportError(String errMsg) {
        ConfigChecker.addError(errMsg);
        logConfigError();
    }

    /**
     * Logs only a fixed notice with no detail of the failing check, and it repeats once for each
     * failed check.
     */
    private static void logConfigError() {
        Logger.error("YSDK_CHECK",
                "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
        Logger.error("YSDK_CHECK",
                "* http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }

    // com.tencent.midas.qq.APMidasQQWalletActivity
    private static void checkQWalletActivity(Context context, String pkgName) {

        try {
            ActivityInfo actInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(pkgName, "com.tencent.midas.qq.APMidasQQWalletActivity"),
                    PackageManager.GET_META_DATA);

            if (!ConfigChecker.checkTheme(actInfo, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
                logConfigError();
            }

            if (!ConfigChecker.checkConfigChanges(actInfo, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
                logConfigError();
            }

            // android:launchMode="singleTop"
            if (actInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {

                String errMsg = "AndroidMainfest: the launchMode of com.tencent.midas.qq.APMidasQQWalletActivity must be singleTop";
                reportError(errMsg);
            }

            // android:exported="true"
            if (!actInfo.exported) {

                String errMsg = "AndroidMainfest: the exported of com.tencent.midas.qq.APMidasQQWalletActivity must be true";
                reportError(errMsg);
            }

            // android:scheme
            android.content.Intent actIntent = new Intent();
            // The first filter check uses data alone, so a scheme mismatch is reported apart from
            // action or category problems.
            actIntent.setData(Uri.parse("qwallet000000000://"));

            if (!ConfigChecker.checkIntentFilter(actIntent, "com.tencent.midas.qq.APMidasQQWalletActivity")) {

                String errMsg = "AndroidMainfest: android:scheme of com.tencent.midas.qq.APMidasQQWalletActivity  must be the same as qwallet000000000";
                reportError(errMsg);
            }

            // intent-filter/action
            actIntent.setAction(Intent.ACTION_VIEW);
            // The same Intent keeps its data, so this second check tests the scheme together with
            // the VIEW action and both categories.
            actIntent.addCategory(Intent.CATEGORY_DEFAULT);
            actIntent.addCategory(Intent.CATEGORY_BROWSABLE);

            if (!ConfigChecker.checkIntentFilter(actIntent, "com.tencent.midas.qq.APMidasQQWalletActivity")) {

                String errMsg = "AndroidMainfest: com.tencent.midas.qq.APMidasQQWalletActivity Category Error";
                reportError(errMsg);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            String errMsg = "AndroidMainfest: activity: com.tencent.midas.qq.APMidasQQWalletActivityhas not been declared in AndroidMainfest.xml !";
            reportError(errMsg);
        }

    }

    // com.tencent.midas.wx.APMidasWXPayActivity
    private static void checkWxPayActivity(Context context, String pkgName) {

        try {
            ActivityInfo actInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(pkgName, "com.tencent.midas.wx.APMidasWXPayActivity"),
                    PackageManager.GET_META_DATA);

            // Only configChanges and exported are checked for this activity.
            if (!ConfigChecker.checkConfigChanges(actInfo, "com.tencent.midas.wx.APMidasWXPayActivity")) {
                logConfigError();
            }

            // android:exported="true"
            if (!actInfo.exported) {

                String errMsg = "AndroidMainfest: the exported of com.tencent.midas.wx.APMidasWXPayActivity must be true";
                reportError(errMsg);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            String errMsg = "AndroidMainfest: activity: com.tencent.midas.wx.APMidasWXPayActivityhas not been declared in AndroidMainfest.xml !";
            reportError(errMsg);
        }

    }
}
