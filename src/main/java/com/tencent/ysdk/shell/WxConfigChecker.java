/*
 * Checks at runtime that the WX entry activity is declared as required, recording each mismatch
 * through ConfigChecker.addError and the error log. It looks for an entry class in the app's own
 * wxapi package and falls back to the SDK's built-in entry. It then reads that activity's manifest
 * info to check excludeFromRecents, exported, singleTop launch mode, a task affinity of the
 * package name plus ".diff", and an intent filter for the WX app id scheme with the VIEW action
 * and DEFAULT category. A failed check does not stop the later ones.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

public class WxConfigChecker extends ConfigChecker {
    protected static void checkWxEntry() {
        String defaultEntry = null;
        Context context = SdkContext.getInstance().getContext();
        String packageName = context.getPackageName();
        try {
            //测试是否是开发者自行定制的entry activity，如果不是，两个都没找到，就徐手动安卓Marinfest配置
            defaultEntry = packageName+ ".wxapi.WXEntryActivity";
            Class.forName(defaultEntry);
        } catch (ClassNotFoundException e) {
            defaultEntry = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
        }

        try {
            // Loading the class again sends a missing fallback class into the
            // ClassNotFoundException branch below.
            Class.forName(defaultEntry);

            ComponentName cn=new ComponentName(packageName, defaultEntry);
            PackageManager packageManager = context.getPackageManager();
            ActivityInfo info = packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
            // 0x20 is the excludeFromRecents bit of ActivityInfo.flags, and it must be set.
            final int excludeFromRecents = 0x00000020;
            if ((info.flags & excludeFromRecents) != excludeFromRecents) {
                logConfigError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
            }
            if (!info.exported) {
                logConfigError("AndroidMainfest: the exported of WXEntryActivity must be true");
            }
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                logConfigError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
            }
            // For example, package com.example.game needs the affinity com.example.game.diff.
            String taskAffinity = context.getPackageName() + ".diff";
            if (!info.taskAffinity.equals(taskAffinity)) {
                logConfigError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: " + taskAffinity);
            }
            Intent intent = new Intent();
            // The first check matches only the data scheme. Action and category are then added and
            // the same intent is checked again. A wrong scheme fails both checks.
            intent.setData(Uri.parse(SdkContext.getInstance().getWXAppId() + "://"));
            if (!checkIntentFilter(intent, defaultEntry)) {
                logConfigError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!checkIntentFilter(intent, defaultEntry)) {
                logConfigError("AndroidMainfest: WXEntryActivity Category Error");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The class exists, but the package manager finds no such activity declared.
            logConfigError("AndroidMainfest: Lack of activity: " + defaultEntry);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            logConfigError(" WXEntryActivity.java must be put into package " + context.getPackageName() + ".wxapi");
        }

    }

    /**
     * Records the message for ConfigChecker, then logs two fixed lines pointing the developer to
     * the integration guide.
     */
    private static void logConfigError(String errMsg) {
        ConfigChecker.addError(errMsg);
        Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK", "* http://wiki.example/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");


    }
}
