/*
 * Logs framed integration hints for the SDK's host game and, for a few of them, also shows a long
 * Android toast. Every public method is static and stateless, writing a block of Logger.info lines
 * between star borders under a fixed tag. Most return silently unless the SdkContext singleton
 * reports tips as enabled, while the rest log regardless of that flag. Messages that also go on
 * screen pass through showToast, which drops log-only calls, empty text, the plugin environment
 * and a missing Activity before building the toast. showSelfCheckStart and showSelfCheckEnd split
 * one bordered frame between them, so their output only closes when both are called in that order.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Has no fields and no instance methods, so nothing is shared between calls except what SdkContext
 * and YSDKInitProvider report at the moment each method runs.
 */
public class SdkTips {

    /**
     * 提示SDK初始化时可忽略的beacon异常
     */
    public static void showInitWarning() {
        // The whole four-line block is skipped when tips are disabled. When it runs, the literal
        // beacon text on the third line is the exception the Javadoc marks as ignorable, logged so
        // it can be matched against the real log output.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* SDK\u521d\u59cb\u5316\u4f1a\u5b58\u5728\u4e0b\u9762\u7684\u5f02\u5e38\uff0c\u8be5\u5f02\u5e38\u5e76\u4e0d\u5f71\u54cd\u6b63\u5e38\u7684\u767b\u5f55\u8bf7\u6c42\uff0c\u53ef\u5ffd\u7565\u4e0d\u7528\u5173\u6ce8\uff1a");
            Logger.info("YSDK_TIPS", "* beacon: no appkey !! ") ;
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * apiName is only concatenated into the message, so a null argument prints the word null
     * rather than failing. The method returns nothing and reports rather than blocks: the caller
     * continues whether or not the order was right.
     */
    public static void checkInitOrder(String apiName) {
        // 检查接口的调用顺序，每个接口都必须先调用init和start
        try {
            // Both flags must be true to stay silent, so missing either init or start triggers the
            // warning. This check does not consult isTipsEnabled, so it logs even when tips are
            // turned off.
            if (!SdkContext.getInstance().isInitialized() || !SdkContext.getInstance().isStarted()) {
                Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
                Logger.info("YSDK_TIPS", "* \u5728\u8c03\u7528" + apiName + "\u4e4b\u524d\u9700\u8981\u5148\u8c03\u7528YSDKApi.init()\u548cYSDKApi.start()");
                Logger.info("YSDK_TIPS", "***************************************************************");
                // With onlyLog set to true, showToast returns at its first check without doing
                // anything, so this branch produces only the three log lines above and nothing on
                // screen.
                showToast("\u4f7f\u7528YSDK\u529f\u80fd\u4e4b\u524d\uff0c\u6e05\u5148\u8c03\u7528YSDKApi.init()\u548cYSDKApi.start()", true);
            }
        } catch (Exception e) {
            // Any Exception from the SdkContext lookups or the logging is caught here, so a
            // failure inside the check does not propagate to the API call that asked for it. Only
            // the localized message is kept, at debug level, and the stack trace is dropped.
            Logger.debug("YSDK_TIPS", e.getLocalizedMessage());
        }
    }

    /**
     * Shows msg as a long toast on the Activity held by SdkContext. When onlyLog is true the whole
     * body is skipped and not even a debug line is written. Otherwise each guard returns early
     * after a debug log, so a toast appears only when msg is non-empty, the SDK is not loaded as a
     * plugin and an Activity is available.
     */
    private static void showToast(String msg, boolean onlyLog) {
        if (!onlyLog) {
            // TextUtils.isEmpty treats both null and the zero-length string as empty, while a
            // message of only spaces still passes. Every caller in this class builds msg with a
            // non-empty literal prefix, so this branch is not reached from here.
            if (TextUtils.isEmpty(msg)) {
                Logger.debug("YSDK", "toast msg empty");
                return;
            }
            // 插件环境下只保留日志打印
            if (YSDKInitProvider.isLoadPlugin()) {
                Logger.debug("YSDK", "userTips no show toast in plugin env");
                return;
            }

            // The Activity is read only after the plugin check passes, so plugin runs never query
            // SdkContext for it. The reference is used at once and not stored in this class.
            Activity activity = SdkContext.getInstance().getActivity();
            if(activity == null) {
                Logger.debug("YSDK", "activity is null");
                return;
            }

            // Toast.makeText needs a thread with a Looper, so a call from a plain worker thread
            // throws a RuntimeException. That and any other exception from building or showing the
            // toast is caught, printed and logged at info level, so showing a tip never throws to
            // the caller.
            try {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("YSDK", "userTips show toast but exception " + e.getMessage());
            }

        }
    }

    /**
     * Closes the frame opened by showSelfCheckStart. The start logs the top border and a message
     * with no bottom border, and this logs a message and the bottom border, so self-check lines
     * logged in between appear inside one box under the YSDK_CHECK tag. Like the start, it is
     * silent when tips are disabled.
     */
    public static void showSelfCheckEnd() {
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_CHECK", "*   SDK\u81ea\u68c0\u6a21\u5757\u68c0\u6d4b\u7ed3\u675f,\u6e38\u620f\u53ef\u4ee5\u7ed3\u5408\u68c0\u6d4b\u8fc7\u7a0b\u65e5\u5fd7\u786e\u8ba4\u914d\u7f6e\u662f\u5426\u6b63\u786e   *");
            Logger.info("YSDK_CHECK", "***************************************************************");
        }
    }

    /**
     * Runs without checking isTipsEnabled. missingLib is inserted into the middle of both the log
     * line and the toast text, so a null argument shows up as null in each. For example, passing
     * libdemo.so gives a log line and a toast with that file name embedded.
     */
    public static void showMissingLibTips(String missingLib) {
        Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
        Logger.info("YSDK_TIPS", "* \u9700\u8981\u5c06" + missingLib + "\u62f7\u8d1d\u5230\u5bf9\u5e94\u7684jniLibs\u76ee\u5f55\u4e0b");
        Logger.info("YSDK_TIPS", "***************************************************************");
        // onlyLog is false, so the text really reaches the screen if the plugin and Activity
        // checks pass. The literal prefix keeps the message non-empty even when missingLib is
        // empty.
        showToast("\u9700\u8981\u5c06" + missingLib + "\u62f7\u8d1d\u5230\u5bf9\u5e94\u7684jniLibs\u76ee\u5f55\u4e0b\uff01", false);
    }
    /**
     * Takes no argument and reads no state apart from what showToast consults. Every call logs the
     * same three-line block, unconditionally, and then requests a toast with a fixed message.
     */
    public static void showClockErrorTips(){
        Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
        Logger.info("YSDK_TIPS", "* \u5f53\u6e38\u620f\u8c03\u7528YSDK\u63a5\u53e3\u62a5\u4e0a\u9762\u7684\u5f02\u5e38\u5bfc\u81f4\u6e38\u620f\u65e0\u6cd5\u767b\u5f55\u65f6\uff0c\u8bf7\u5148\u68c0\u67e5\u624b\u673a\u7684\u65f6\u95f4\u8bbe\u7f6e\u662f\u5426\u6b63\u786e,YSDK\u7684\u767b\u5f55\u6a21\u5757\u4f7f\u7528HTTPS\uff0c\u5bf9\u8bbe\u5907\u65f6\u95f4\u6709\u8981\u6c42\u3002");
        Logger.info("YSDK_TIPS", "***************************************************************");
        showToast("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u8c03\u6574\u624b\u673a\u65f6\u95f4\u5230\u5f53\u5730\u65f6\u95f4\u5e76\u91cd\u542f\u540e\u91cd\u8bd5\uff01", false);
    }

    /**
     * 测试环境的提示
     */
    public static void showTestEnvTips(String currentVersion){
        // Not gated by isTipsEnabled, so every call writes this eight-line block. Only the version
        // line depends on the argument.
        Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
        // currentVersion is concatenated as given, and a null argument prints the word null, both
        // here and in the toast below.
        Logger.info("YSDK_TIPS", "* You are using: " + currentVersion);
        Logger.info("YSDK_TIPS", "* \u6e38\u620f\u5f53\u524d\u8fde\u63a5\u7684\u662fYSDK\u7684\u6d4b\u8bd5\u73af\u5883,\u6d4b\u8bd5\u73af\u5883\u4e3b\u8981\u7528\u4e8e\u8054\u8c03\u548c\u95ee\u9898\u5b9a\u4f4d,\u4e0a\u7ebf\u524d\u5fc5\u987b\u5207\u6362\u5230\u6b63\u5f0f\u73af\u5883!");
        Logger.info("YSDK_TIPS", "* YSDK\u73af\u5883\u5207\u6362\u65b9\u5f0f\u53ef\u4ee5\u901a\u8fc7\u4e0b\u9762\u7684\u94fe\u63a5\u4e86\u89e3");
        Logger.info("YSDK_TIPS", "* YSDK \u914d\u7f6e\u4fee\u6539\uff1ahttp://wiki.open.qq.com/wiki/YSDK%E5%BF%AB%E9%80%9F%E6%8E%A5%E5%85%A5#2.1_.E9.85.8D.E7.BD.AE.E6.96.87.E4.BB.B6.E4.BF.AE.E6.94.B9");
        Logger.info("YSDK_TIPS", "* YSDK\u6d4b\u8bd5\u73af\u5883\u4e0e\u6b63\u5f0f\u73af\u5883\u6743\u9650\u5b8c\u5168\u5206\u79bb\u3001\u6e38\u620f\u53ef\u4ee5\u901a\u8fc7\u4e0b\u9762\u7684\u94fe\u63a5\u4e86\u89e3\u5bf9\u5e94\u6743\u9650!");
        Logger.info("YSDK_TIPS", "* YSDK \u73af\u5883\u6743\u9650\u8bf4\u660e\uff1ahttp://wiki.open.qq.com/wiki/YSDK%E4%BB%8B%E7%BB%8D#4._YSDK.E7.8E.AF.E5.A2.83.E6.9D.83.E9.99.90");
        Logger.info("YSDK_TIPS", "***************************************************************");

        // Only the version line is toasted, while the explanatory lines stay in the log. With
        // currentVersion set to 1.0 the toast reads You are using: 1.0.
        showToast("You are using: " + currentVersion, false);
    }


    /**
     * js调试模式的提示
     */
    public static void showJsDebugTips(){
        // Ungated like the other tips that pass false to showToast: it logs three fixed lines,
        // then requests a toast with a fixed message.
        Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
        Logger.info("YSDK_TIPS", "* SDK \u6e38\u620f\u5185icon \u7684JS\u8c03\u8bd5\u6a21\u5f0f\u5df2\u5f00\u542f,\u4e0a\u7ebf\u524d\u8bf7\u5173\u95ed");
        Logger.info("YSDK_TIPS", "***************************************************************");
        showToast("\u6e38\u620f\u5185icon \u7684JS\u8c03\u8bd5\u6a21\u5f0f\u5df2\u5f00\u542f,\u4e0a\u7ebf\u524d\u8bf7\u5173\u95ed\uff01", false);
    }

    /**
     * LoginNotify回调的提示
     */
    public static void showLoginNotifyTips(){
        // Log-only and gated by isTipsEnabled. It takes no argument and reads no callback state,
        // so it prints identical text on every call.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* LoginNotify \u4e3b\u8981\u8fd4\u56de\u767b\u9646\u76f8\u5173\u7684\u4fe1\u606f,\u56de\u8c03\u8bbe\u7f6e\u8bf7\u53c2\u8003YSDK Demo");
            Logger.info("YSDK_TIPS", "* LoginNotify \u4e2d\u5bf9\u5e94\u56de\u8c03\u5185\u5bb9\u4ee5\u53caflag\u8bf4\u660e\u8bf7\u53c2\u7167\uff1ahttp://wiki.open.qq.com/wiki/YSDK_Android_%E5%B8%B8%E9%87%8F%E6%9F%A5%E8%AF%A2");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示支付常见的错误码
     */
    public static void showPayErrorCodeTips() {
        // Prints a fixed four-line hint only when tips are enabled. It receives no error code, so
        // the same text appears whatever failure led to the call.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* \u5982\u679c\u6e38\u620f\u652f\u4ed8\u5931\u8d25,\u5e38\u89c1\u7684\u9519\u8bef\u7801\u4ee5\u53ca\u5bf9\u5e94\u7684\u89e3\u51b3\u65b9\u6848\uff0c\u53ef\u4ee5\u53c2\u8003\u4e0b\u9762\u7684\u94fe\u63a5\uff1a");
            Logger.info("YSDK_TIPS", "* \u652f\u4ed8\u9519\u8bef\u7801\uff1ahttp://wiki.open.qq.com/wiki/Android%E5%B8%B8%E8%A7%81%E9%94%99%E8%AF%AF%E7%A0%81%E6%9F%A5%E8%AF%A2");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    public static void showMidasTips(){
        // Gated on isTipsEnabled and never toasts. The seven lines are fixed text, so repeated
        // calls repeat the whole block.
        if(SdkContext.getInstance().isTipsEnabled()){
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* YSDK\u5df2\u7ecf\u96c6\u6210midas\uff0c\u6e38\u620f\u5728\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u4e0d\u8981\u518d\u5355\u72ec\u521d\u59cb\u5316\u6216\u8005\u8c03\u7528\u7c73\u5927\u5e08\u76f8\u5173\u63a5\u53e3");
            Logger.info("YSDK_TIPS", "* YSDK\u5173\u4e8e\u7c73\u5927\u5e08\u63a5\u5165\u3001\u6e38\u620f\u5e01\u6a21\u5f0f\u3001\u9053\u5177\u76f4\u8d2d\u7b49\u8bf4\u660e\uff0c\u8bf7\u53c2\u8003YSDK wiki\uff1a");
            Logger.info("YSDK_TIPS", "* YSDK \u652f\u4ed8\u63a5\u5165wiki\uff1ahttp://wiki.open.qq.com/wiki/%E7%B1%B3%E5%A4%A7%E5%B8%88%E7%AE%80%E4%BB%8B");
            Logger.info("YSDK_TIPS", "* YSDK \u4ece1.2.2\u7248\u672c\u5f00\u59cb\u5207\u6362\u4e3amidas\u96c6\u6210\u7248\uff0c\u8be5\u7248\u672c\u652f\u4ed8\u4e0d\u518d\u4f9d\u8d56\u817e\u8baf\u5145\u503cAPP\uff0c\u800c\u4e14\u63a5\u5165\u6709\u8f83\u5927\u8c03\u6574\u3002\u6e38\u620f\u63a5\u5165\u65f6\u53ef\u4ee5\u53c2\u8003\u6587\u6863\u66f4\u65b0");
            Logger.info("YSDK_TIPS", "* YSDK \u652f\u4ed8\u63a5\u5165wiki\uff1ahttp://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示YSDK拉起支付时上下文为空
     */
    public static void showPayContextTips() {
        // Does not inspect any context itself; deciding that the condition occurred is left to
        // whoever calls it. When tips are enabled it prints a numbered two-item checklist between
        // the borders.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* YSDK\u62c9\u8d77\u652f\u4ed8\u65f6\u7684\u4e0a\u4e0b\u6587\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u6b63\u5e38\u62c9\u8d77\u652f\u4ed8\uff0c\u8bf7\u68c0\u67e5\uff1a");
            Logger.info("YSDK_TIPS", "*    1. \u662f\u5426\u5df2\u7ecf\u5b8c\u6210\u4e86YSDK\u7684\u521d\u59cb\u5316");
            Logger.info("YSDK_TIPS", "*    2. \u662f\u5426\u8c03\u7528\u4e86YSDK\u7684onDestory\uff1fYSDK\u7684onDestory\u51fd\u6570\u8bf7\u5728\u5e94\u7528\u9000\u51fa\u65f6\u8c03\u7528\uff0c\u4e00\u822c\u63a8\u8350\u5728Main Activity\u7684onDestory\u8c03\u7528");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示由于没有对应YSDK环境权限导致的错误
     */
    public static void showPermissionErrorTips() {
        // Neither checks isTipsEnabled nor toasts, so this hint is logged on every call, even with
        // tips turned off, and never reaches the screen.
        Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
        Logger.info("YSDK_TIPS", "* \u5f53\u6e38\u620f\u8c03\u7528\u63a5\u53e3\u62a5\u4e0b\u9762\u7684\u9519\u8bef\u65f6\uff0c\u8868\u793a\u6e38\u620f\u5c1a\u65e0\u5bf9\u5e94YSDK\u73af\u5883\u6743\u9650\u3002");
        // The JSON with ret -2 is written with escaped quotes so the logged line reproduces the
        // error payload character for character and can be found by text search.
        Logger.info("YSDK_TIPS", "* \"{\"ret\":-2,\"msg\":\"client request's app is not existed\"}\" ");
        Logger.info("YSDK_TIPS", "* \u6e38\u620f\u53ef\u4ee5\u6309\u7167\u4e0b\u9762\u7684\u94fe\u63a5\u5728open\u5b98\u7f51\u5f00\u901a\u5bf9\u5e94\u7684\u6743\u9650\u3002");
        Logger.info("YSDK_TIPS", "* YSDK \u73af\u5883\u6743\u9650\u8bf4\u660e\uff1ahttp://wiki.open.qq.com/wiki/YSDK%E4%BB%8B%E7%BB%8D#4._YSDK.E7.8E.AF.E5.A2.83.E6.9D.83.E9.99.90");
        Logger.info("YSDK_TIPS", "***************************************************************");
    }

    /**
     * 提示支付模块初始化失败
     */
    public static void showPayInitFailedTips() {
        if (SdkContext.getInstance().isTipsEnabled()) {
            // Uses the YSDK_CHECK tag rather than YSDK_TIPS, so these lines group with the
            // self-check frame when logs are filtered by tag.
            Logger.info("YSDK_CHECK", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_CHECK", "* \u652f\u4ed8\u6a21\u5757\u521d\u59cb\u5316\u5931\u8d25\uff0c\u5982\u679c\u6ca1\u6709\u63a5\u5165\u652f\u4ed8\u6a21\u5757\uff0c\u5219\u4e0d\u7528\u5173\u6ce8\uff0c\u5982\u679c\u63a5\u5165\u652f\u4ed8\u6a21\u5757\uff0c\u8bf7\u786e\u8ba4ysdkconf.ini\u4e2d\u652f\u4ed8\u7684offerid\u4fe1\u606f\u662f\u5426\u914d\u7f6e\u6b63\u786e");
            Logger.info("YSDK_CHECK", "***************************************************************");
        }
    }

    /**
     * 提示openSDK的异常
     */
    public static void showOpenSdkExceptionTips() {
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* \u6ce8\u610f\uff1a\u76ee\u524d\u7684OpenSDK\u5b58\u5728\u4e0b\u9762\u7684\u5f02\u5e38\uff0c\u8be5\u5f02\u5e38\u5e76\u4e0d\u5f71\u54cd\u6b63\u5e38\u7684\u767b\u5f55\u8bf7\u6c42\uff0c\u53ef\u5ffd\u7565\u4e0d\u7528\u5173\u6ce8\uff1a");
            // The exception class name is logged as a literal string. Nothing here loads, looks up
            // or checks that class.
            Logger.info("YSDK_TIPS", "* java.lang.ClassNotFoundException: com.tencent.stat.StatConfig");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示游戏手Q登录有问题
     */
    public static void showQQLoginTips() {
        // Gated by isTipsEnabled and log-only. The error numbers inside the message are part of
        // the fixed text, not values this method receives.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\uff0c\u5982\u679c\u9047\u5230\u624bQ\u767b\u5f55\u65e0\u56de\u8c03\u3001\u624bQ\u65e0\u6cd5\u767b\u5f55\u3001\u624bQ\u5f39100044\u3001100416\u7b49\u9519\u8bef\uff0c\u8bf7\u6309\u7167\u4e0b\u9762\u7684\u68c0\u67e5\u6b65\u9aa4\u68c0\u67e5");
            Logger.info("YSDK_TIPS", "* \u624bQ\u767b\u5f55\u5f02\u5e38\u68c0\u67e5\u6b65\u9aa4\uff1ahttp://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#7.1_.E6.89.8BQ.E7.99.BB.E5.BD.95.E5.BC.82.E5.B8.B8.E6.A3.80.E6.9F.A5.E6.AD.A5.E9.AA.A4.EF.BC.88.E6.89.8BQ.E7.95.8C.E9.9D.A2.E6.8A.A5.E9.94.99.E3.80.81.E6.B2.A1.E6.9C.89.E5.9B.9E.E8.B0.83.E7.AD.89.EF.BC.89");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示QQ初始化失败
     */
    public static void showQQInitFailedTips() {
        if (SdkContext.getInstance().isTipsEnabled()) {
            // Also logs under YSDK_CHECK, matching the payment init-failure hint, so both appear
            // alongside the self-check output.
            Logger.info("YSDK_CHECK", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_CHECK", "* QQ \u6a21\u5757\u521d\u59cb\u5316\u5931\u8d25\uff0c\u5982\u679c\u6ca1\u6709\u63a5\u5165QQ\u6a21\u5757\uff0c\u5219\u4e0d\u7528\u5173\u6ce8\uff0c\u5982\u679c\u63a5\u5165QQ\u6a21\u5757\uff0c\u8bf7\u786e\u8ba4ysdkconf.ini\u4e2d\u624bQ\u7684appid\u4fe1\u606f\u662f\u5426\u914d\u7f6e\u6b63\u786e");
            Logger.info("YSDK_CHECK", "***************************************************************");
        }
    }

    /**
     * 提示米大师支付的问题
     */
    public static void showMidasPayTips() {
        // The longest block here, eleven fixed lines, still gated by isTipsEnabled and still
        // log-only.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* \u76ee\u524dYSDK\u7684\u652f\u4ed8\u4f7f\u7528\u7c73\u5927\u5e08\uff0c\u652f\u4ed8\u8fc7\u7a0b\u4e2d\u53ef\u80fd\u4f1a\u9047\u5230\u4ee5\u4e0b\u95ee\u9898\uff0c\u8bf7\u6e38\u620f\u5173\u6ce8\uff1a");
            Logger.info("YSDK_TIPS", "* \uff081\uff09\u7531\u4e8e\u7c73\u5927\u5e08SDK\u7684\u517c\u5bb9\u6027\u95ee\u9898\uff0c\u5728\u90e8\u5206\u673a\u578b\u4e0a\uff0c\u53ef\u80fd\u4f1a\u9047\u5230\u5145\u503c\u6210\u529f\u4ee5\u540e\uff0c\u65e0\u6cd5\u6b63\u5e38\u5f39\u51fa\u6216\u8005\u65e0\u6cd5\u5f39\u51fa\u5b8c\u6574\u652f\u4ed8\u6210\u529f\u754c\u9762\u6216\u8005\uff0c\u6ca1\u6709\u6536\u5230\u56de\u8c03\u7684\u95ee\u9898\uff0c\u6b64\u65f6\u5145\u503c\u5df2\u7ecf\u5230\u8d26\uff0c\u5efa\u8bae\u5e94\u7528\u89e6\u53d1\u67e5\u4f59\u989d\u903b\u8f91\u62c9\u53d6\u4f59\u989d\u89e3\u51b3\u3002");
            Logger.info("YSDK_TIPS", "* \uff082\uff09\u7531\u4e8e\u7b2c\u4e09\u65b9\u652f\u4ed8\u7684\u5b9e\u73b0\u65b9\u5f0f\u7684\u539f\u56e0\uff0c\u6e38\u620f\u53ef\u80fd\u4f1a\u9047\u5230\u5145\u503c\u6210\u529f\u4ee5\u540e\uff0c\u6ca1\u6709\u6536\u5230\u6210\u529f\u56de\u8c03\u7684\u95ee\u9898\u3002\u901a\u8fc7\u4e0b\u9762\u7684\u5730\u5740\u4e86\u89e3\uff1a");
            Logger.info("YSDK_TIPS", "*     \u6e38\u620f\u5e01\u6258\u7ba1\u6a21\u5f0f\u5145\u503c\u6ce8\u610f\u4e8b\u9879\uff1ahttp://wiki.open.qq.com/wiki/%E6%B8%B8%E6%88%8F%E6%8E%A5%E5%85%A5%E7%B1%B3%E5%A4%A7%E5%B8%88%E6%B5%81%E7%A8%8B#2.2.2_.E6.B3.A8.E6.84.8F.E4.BA.8B.E9.A1.B9");
            Logger.info("YSDK_TIPS", "* \uff083\uff09\u6e38\u620f\u5728\u5982\u679c\u4f7f\u7528\u8fc7\u8001\u7248\u672cYSDK\uff0c\u96c6\u6210\u8fc7TencentPay.apk\u7684\uff0c\u5728\u66f4\u65b0\u52301.2.2\u7248\u672c\u4ee5\u4e0a\u65f6\uff0c\u5207\u8bb0\u5220\u9664\u8be5apk\u3002\u8d1f\u8d23\u4f1a\u5bfc\u81f4\u62c9\u8d77\u652f\u4ed8\u65f6\u6709\u5982\u4e0b\u63d0\u793a\uff1a");
            Logger.info("YSDK_TIPS", "*     \u9700\u8981\u6ce8\u518c\u4ee5\u4e0bActivity\u7684\u6743\u9650\u4f46\u662f\u672a\u6309\u8981\u6c42\u6ce8\u518c\uff1a");
            // The three Activity class names are logged one per line with an indent, as plain
            // text; none of them is looked up or checked for registration here.
            Logger.info("YSDK_TIPS", "*     com.tencent.midas.qq.APMidasQQWalletActivity");
            Logger.info("YSDK_TIPS", "*     com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
            Logger.info("YSDK_TIPS", "*     com.tencent.midas.wx.APMidasWXPayActivity");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示RelationNotify回调设置的说明
     */
    public static void showRelationNotifyTips() {
        // Same shape as the other notify hints: gated, four fixed lines, no argument and no toast.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* RelationNotify \u4e3b\u8981\u8fd4\u56de\u83b7\u53d6\u7528\u6237\u4e2a\u4eba\u4fe1\u606f\u6216\u8005\u5173\u7cfb\u94fe\u76f8\u5173\u7684\u4fe1\u606f,\u56de\u8c03\u8bbe\u7f6e\u8bf7\u53c2\u8003YSDK Demo");
            Logger.info("YSDK_TIPS", "* RelationNotify \u4e2d\u5bf9\u5e94\u56de\u8c03\u5185\u5bb9\u4ee5\u53caflag\u8bf4\u660e\u8bf7\u53c2\u7167\uff1ahttp://wiki.open.qq.com/wiki/YSDK_Android_%E5%B8%B8%E9%87%8F%E6%9F%A5%E8%AF%A2");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * Logs the top border and a message but no bottom border; showSelfCheckEnd supplies that, so
     * calling this without the end leaves the frame open in the log. Both use the YSDK_CHECK tag
     * and both check isTipsEnabled, so disabling tips drops the frame as a whole rather than half
     * of it.
     */
    public static void showSelfCheckStart() {
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_CHECK", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_CHECK", "*   SDK\u81ea\u68c0\u6a21\u5757\u68c0\u6d4b\u5f00\u59cb,\u6e38\u620f\u53ef\u4ee5\u7ed3\u5408\u65e5\u5fd7\u4fe1\u606f\u786e\u8ba4\u5bf9\u5e94\u914d\u7f6e\u662f\u5426\u6b63\u786e   *");
        }
    }

    /**
     * Ungated: every call logs the five-line block and then requests a toast.
     */
    public static void showTestVersionTips() {
        Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
        Logger.info("YSDK_TIPS", "* This is a test version for YSDK!");
        Logger.info("YSDK_TIPS", "* \u8be5\u7248\u672c\u975eYSDK\u6b63\u5f0f\u7248\u672c\uff0c\u6e38\u620f\u53ef\u4ee5\u4f7f\u7528\u8be5\u7248\u672c\u5b9a\u4f4d\u95ee\u9898\u3001\u8c03\u8bd5\u7b49\uff0c\u4f46\u662f\u4e0d\u53ef\u4f7f\u7528\u8be5\u7248\u672c\u6b63\u5f0f\u4e0a\u7ebf\uff0c\u4e0a\u7ebf\u65f6\u8bf7\u4f7f\u7528\u5b98\u7f51\u4e0b\u8f7d\u7684SDK");
        Logger.info("YSDK_TIPS", "* YSDK \u4e0b\u8f7d\u5730\u5740\uff1ahttp://wiki.open.qq.com/wiki/YSDK%E4%B8%8B%E8%BD%BD");
        Logger.info("YSDK_TIPS", "***************************************************************");
        // The toast repeats the English line logged above without the trailing exclamation mark,
        // and it is non-empty, so only the plugin and Activity checks in showToast can stop it.
        showToast("This is a test version for YSDK", false);
    }

    /**
     * 提示微信登录的问题
     */
    public static void showWxLoginTips() {
        // Gated by isTipsEnabled and log-only, with a fixed four-line block that takes no input.
        if (SdkContext.getInstance().isTipsEnabled()) {
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\uff0c\u5982\u679c\u9047\u5230\u5fae\u4fe1\u767b\u5f55\u65e0\u56de\u8c03\u3001\u65e0\u6cd5\u62c9\u8d77\u5fae\u4fe1\u7b49\u9519\u8bef\uff0c\u8bf7\u6309\u7167\u4e0b\u9762\u7684\u68c0\u67e5\u6b65\u9aa4\u68c0\u67e5");
            Logger.info("YSDK_TIPS", "* \u5fae\u4fe1\u767b\u5f55\u5f02\u5e38\u68c0\u67e5\u6b65\u9aa4\uff1ahttp://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#7.2_.E5.BE.AE.E4.BF.A1.E7.99.BB.E5.BD.95.E4.B8.8D.E4.BA.86.E6.A3.80.E6.9F.A5.E6.AD.A5.E9.AA.A4");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示微信初始化失败
     */
    public static void showWxInitFailedTips() {
        if (SdkContext.getInstance().isTipsEnabled()) {
            // Logs under YSDK_TIPS, so filtering on YSDK_CHECK does not show it, unlike
            // showPayInitFailedTips and showQQInitFailedTips.
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* \u5fae\u4fe1\u6a21\u5757\u521d\u59cb\u5316\u5931\u8d25\uff0c\u5982\u679c\u6ca1\u6709\u63a5\u5165\u5fae\u4fe1\u6a21\u5757\uff0c\u5219\u4e0d\u7528\u5173\u6ce8\uff0c\u5982\u679c\u63a5\u5165\u5fae\u4fe1\u6a21\u5757\uff0c\u8bf7\u786e\u8ba4ysdkconf.ini\u4e2d\u5fae\u4fe1\u7684appid\u4fe1\u606f\u662f\u5426\u914d\u7f6e\u6b63\u786e");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * WakeupNotify回调的提示
     */
    public static void showWakeupNotifyTips(){
        // Prints fixed text only when tips are enabled. It does not read or register any callback.
        if(SdkContext.getInstance().isTipsEnabled()){
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* WakeupNotify \u4ec5\u4ec5\u8fd4\u56de\u672c\u6b21\u5e94\u7528\u542f\u52a8\u7684\u4fe1\u606f\uff0c\u4e0d\u4f1a\u8fd4\u56de\u767b\u5f55\u4fe1\u606f\uff0c\u767b\u5f55\u4fe1\u606f\u8bf7\u5173\u6ce8onLoginNotify,\u56de\u8c03\u8bbe\u7f6e\u8bf7\u53c2\u8003YSDK Demo");
            Logger.info("YSDK_TIPS", "* WakeupNotify\u4e2d\u5bf9\u5e94\u56de\u8c03\u5185\u5bb9\u4ee5\u53caflag\u8bf4\u660e\u8bf7\u53c2\u7167\uff1ahttp://wiki.open.qq.com/wiki/YSDK_Android_%E5%B8%B8%E9%87%8F%E6%9F%A5%E8%AF%A2");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * 提示Anti 日志
     */
    public static void showAntiLogTips(){
        if(SdkContext.getInstance().isTipsEnabled()){
            Logger.info("YSDK_TIPS", "******************* \u6e38\u620f\u63a5\u5165\u8fc7\u7a0b\u4e2d\u8bf7\u91cd\u70b9\u5173\u6ce8  *********************");
            Logger.info("YSDK_TIPS", "* YSDK \u5728\u8fd0\u884c\u8fc7\u7a0b\u4e2d\u6ca1\u79d2\u949f\u90fd\u4f1a\u6709\u4e00\u884c\u4e0b\u9762\u7684\u65e5\u5fd7\u6253\u5370\uff0c\u8be5\u65e5\u5fd7\u4e0d\u5f71\u54cdYSDK\u4ee5\u53ca\u6e38\u620f\u7684\u4efb\u4f55\u529f\u80fd\uff0c\u65e0\u9700\u5173\u6ce8");
            // The quoted anti log line is written here as plain text at info level under
            // YSDK_TIPS. This method emits it once per call and does not itself produce the line
            // it describes.
            Logger.info("YSDK_TIPS", "* E/anti: anti once");
            Logger.info("YSDK_TIPS", "***************************************************************");
        }
    }


}
