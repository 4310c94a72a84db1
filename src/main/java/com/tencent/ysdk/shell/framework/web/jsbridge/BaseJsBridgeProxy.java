package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.AccountManager;
import com.tencent.ysdk.shell.DeviceUtils;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.web.browser.BrowserToolbar;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;
import com.tencent.ysdk.shell.FloatWindowManager;
import com.tencent.ysdk.shell.LoginEventType;
import com.tencent.ysdk.shell.UrlLauncher;
import com.tencent.ysdk.shell.ErrorReporter;
import com.tencent.ysdk.shell.AccelerateHelper;
import com.tencent.ysdk.shell.StringUtils;
import com.tencent.ysdk.shell.YybVersionHelper;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.QuickPickManager;
import com.tencent.ysdk.shell.LoginManager2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsBridgeProxy {
    protected Context context;
    protected WebView webView;
    public JsBridge mJsBridge;
    protected int webViewType;
    public static final int PAGE_CONTROL_RELOAD = 0;
    public static final int PAGE_CONTROL_GO_BACK = 1;
    public static final int PAGE_CONTROL_GO_FORWARD = 2;

    public static final String STATUS_OK = "1";
    public static final String STATUS_NO = "0";

    public BaseJsBridgeProxy(final WebView webView, Context ctx) {
        this.webView = webView;
        this.context = ctx;
        this.mJsBridge = new JsBridge(webView, ctx);
        this.webViewType = 2;
    }

    public BaseJsBridgeProxy(final WebView webView, Context ctx, int webViewType) {
        this.webView = webView;
        this.context = ctx;
        this.mJsBridge = new JsBridge(webView, ctx);
        this.webViewType = webViewType;
    }

    /**
     * 批量调用
     */
    private void runBatchCalls(Uri uri) throws JSONException {
        String batchParams = uri.getQueryParameter("param");
        JSONArray methods = new JSONArray(batchParams);
        int count = methods.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = methods.getJSONObject(i);

            String method = item.getString("method");

            int seqId = item.getInt("seqid");

            String callback = null;
            if (item.has("callback")) {
                callback = item.optString("callback");
            }

            StringBuilder sb = new StringBuilder();
            sb.append("jsb://").append(method).append("/").append(seqId).append("/");
            if (!StringUtils.isEmpty(callback)) {
                sb.append(callback);
            }
            sb.append("?");

            if (item.has("args")) {
                JSONObject args = item.getJSONObject("args");
                Iterator<String> keys = null;
                if (args != null) {
                    keys = args.keys();
                }

                while (keys != null && keys.hasNext()) {
                    String key = keys.next();
                    String value = Uri.decode(args.getString(key));
                    sb.append(key).append("=").append(Uri.encode(value)).append("&");
                }
            }

            Uri itemUri = Uri.parse(sb.toString());
            dispatchBridgeMethod(itemUri, method, seqId, callback);
        }
    }

    /**
     * 赋值到剪切板
     *
     * @param uri uri
     * @param seqId seqId
     * @param method 方法名
     * @param callback callback
     */
    private void copyToClipboard(Uri uri, int seqId, String method, String callback) {
        String content = uri.getQueryParameter("content");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData;
            if (StringUtils.isEmpty(content)) {
                clipData = ClipData.newPlainText(null, "");
            } else {
                clipData = ClipData.newPlainText(null, content);
            }
            clipboard.setPrimaryClip(clipData);
            mJsBridge.response(callback, seqId, method, "");
        } else {
            mJsBridge.response(callback, seqId, method, -2);
        }
    }

    /**
     * 分发消息
     */
    private void dispatchBridgeMethod(Uri uri, String method, int seqId, String callback) {
        try {
            if (!StringUtils.isEmpty(method)) {
                this.getClass().getMethod(method, Uri.class, int.class, String.class, String.class)
                        .invoke(this, uri, seqId, method, callback);
            } else {
                if (!StringUtils.isEmpty(callback)) {
                    mJsBridge.response(callback, seqId, method, -2);
                }
            }

        } catch (Exception e) {
            Logger.error("JSBridge method has error");
            Logger.debug(e.toString());
            if (!StringUtils.isEmpty(callback)) {
                mJsBridge.response(callback, seqId, method, -3);
            }
        }
    }

    private void handleJsbUrl(String url) {
        Uri uri = Uri.parse(url);

        String method = uri.getHost();
        int seqId = 0;
        String callback = null;
        if (TextUtils.isEmpty(method)) {
            return;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 0) {
            try {
                seqId = Integer.parseInt(pathSegments.get(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pathSegments.size() > 1) {
                callback = pathSegments.get(1);
            }
        }

        //非批量调用时直接分发执行
        if (!method.equals("callBatch")) {
            dispatchBridgeMethod(uri, method, seqId, callback);
            return;
        }

        //处理批量调用
        try {
            runBatchCalls(uri);
        } catch (Exception e) {
            Logger.debug(e.toString());
            e.printStackTrace();
        }
    }

    public void onPause() {
        mJsBridge.response("activityStateCallback", 0, null, "onPause");
    }

    public void onResume() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("state", "1");

        mJsBridge.response("activityStateCallback", 0, null, "onResume", paramsMap);
    }

    public void onWebViewClose() {
    }

    public void invoke(final String url) {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                handleJsbUrl(url);
            }
        });

    }

    /**
     * 关闭webview
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void closeWebView(Uri uri, final int seqId, final String method, final String callback) {
        BrowserManager.closeWebView(webViewType);
    }

    /**
     * 从javascript 接口关闭
     */
    public void closeWebViewFromJavascriptInterface() {
        BrowserManager.closeWebView(webViewType);
    }

    /**
     * 判断游戏屏幕方向
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void getGameScreenDir(Uri uri, final int seqId, final String method, final String callback) {
        mJsBridge.response(callback, seqId, method, String.valueOf(DeviceUtils.getOrientation(SdkContext.getInstance().getActivity())));
    }

    /**
     * 显示Toast提示
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void toast(Uri uri, final int seqId, final String method,
            final String callback) {
        final String text = uri.getQueryParameter("text");
        final String duration = uri.getQueryParameter("duration");
        int length = Toast.LENGTH_SHORT;
        try {
            int type = 0;
            if (!StringUtils.isEmpty(duration)) {
                type = Integer.parseInt(duration);
            }
            if (type == 1) {
                length = Toast.LENGTH_LONG;
            } else {
                length = Toast.LENGTH_SHORT;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        final int finalLength = length;

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkContext.getInstance().getContext(), text, finalLength).show();
                }
            });
        } else {
            Toast.makeText(SdkContext.getInstance().getContext(), text, finalLength).show();
        }
    }

    public void pageControl(Uri uri, final int seqId, final String method,
            final String callback) {
        String type = uri.getQueryParameter("type");

        int operate = 0;
        try {
            operate = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int finalOperate = operate;
        if (webView != null) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finalOperate == PAGE_CONTROL_GO_BACK) {
                        webView.goBack();
                    } else if (finalOperate == PAGE_CONTROL_GO_FORWARD) {
                        webView.goForward();
                    } else {//默认 reload
                        webView.reload();
                    }
                }
            });
        }
        mJsBridge.response(callback, seqId, method, "");
    }

    /**
     * 游客登录
     *
     * @param uri uri
     * @param seqId seqid
     * @param method 方法名
     * @param callback 回调
     */
    public void visitorLogin(Uri uri, final int seqId, final String method,
            final String callback) {
        AccountManager.getInstance().visitorLogin();
    }

    public void registerRealName(Uri uri, final int seqId, final String method,
            final String callback) {
        AccountManager.getInstance().registerRealName();
    }

    public void getChannel(Uri uri, final int seqId, final String method,
            final String callback) {
        String channel = SdkContext.getInstance().getChannel();
        mJsBridge.response(callback, seqId, method, channel);
    }

    /**
     * 隐藏webview界面的关闭按钮
     *
     * @param uri uri
     * @param seqId seqid
     * @param method 方法名
     * @param callback 回调
     */
    public void hideH5CloseBtn(Uri uri, final int seqId, final String method,
            final String callback) {
        BrowserToolbar browserToolbar = BrowserManager.getToolbar(webViewType);
        if (browserToolbar != null) {
            browserToolbar.hideCloseButton();
        }
    }

    public void getYybVersion(Uri uri, final int seqId, final String method,
            final String callback) {

        int version = YybVersionHelper.getVersion();

        mJsBridge.response(callback, seqId, method, version + "");
    }

    /**
     * 是否支持quickPickPhone
     *
     * @param uri uri
     * @param seqId 序列ID
     * @param method 方法名
     * @param callback 回调
     */
    public void canQuickPickPhone(Uri uri, final int seqId, final String method,
            final String callback) {

        int code = QuickPickManager.getInstance().getPhoneState();
        boolean isSupported = QuickPickManager.getInstance().isNewPhoneState(code) || QuickPickManager.getInstance().isLegacyPhoneState(code);

        mJsBridge.response(callback, seqId, method, isSupported ? "1" : "0");
    }


    /**
     * 退出登录
     *
     * @param uri uri
     * @param seqId 序列ID
     * @param method 方法名
     * @param callback 回调
     */
    public void userLogout(Uri uri, final int seqId, final String method,
            final String callback) {

        Logger.debug("YSDK_LOGIN_ANTI_ADDICTION", "logout");
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.report("YSDK_User_Logout", 0,
                        "user logout", null, System.currentTimeMillis(), true,
                        LoginEventType.Click, "");
                YSDKApi.logout();

                UserLoginRet userLoginRet = new UserLoginRet();
                userLoginRet.setLoginType(3);
                userLoginRet.ret = 1;
                userLoginRet.setLoginType(3);
                userLoginRet.flag = 3105;
                userLoginRet.msg = "user logout";
                LoginManager2.getInstance().notifyLoginRet(userLoginRet);
            }
        });
    }

    /**
     * 跳转到悬浮窗对应的tab，找不到时直接打开地址
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void jumpFloatWindowTab(final Uri uri, final int seqId, final String method,
            final String callback) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jumpUrl = uri.getQueryParameter("url");
                    if (jumpUrl != null && !jumpUrl.isEmpty()) {
                        Uri jumpUri = Uri.parse(jumpUrl);
                        String jumpTabId = jumpUri.getQueryParameter("tab_id");
                        if (jumpTabId != null && !jumpTabId.isEmpty()) {
                            FloatWindowManager.getInstance().clickMenu(jumpTabId, jumpUrl);
                            return;
                        }
                    }

                    int tabIndex = FloatWindowManager.getInstance().findTabIndex(jumpUrl);
                    Logger.info("BaseJsBridgeProxy", "jumpFloatWindowTab tabIndex:" + tabIndex + ", jumpUrl:" + jumpUrl);
                    if (tabIndex != -1) {
                        FloatWindowManager.getInstance().selectTab(tabIndex);
                    } else {
                        UrlLauncher.open(SdkContext.getInstance().getActivity(), jumpUrl, 8);
                    }

                } catch (Exception e) {
                    Logger.error("YSDK", "jumpFloatWindowTab e:" + e);
                }
            }
        });
    }

    /**
     * 根据tab_id跳转到悬浮窗对应的tab
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void jumpFloatWindowTabId(final Uri uri, final int seqId, final String method,
            final String callback) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jumpTabId = uri.getQueryParameter("tab_id");
                    FloatWindowManager.getInstance().clickMenu(jumpTabId, "");

                } catch (Exception e) {
                    Logger.error("YSDK", "jumpFloatWindowTab e:" + e);
                }
            }
        });
    }

    /**
     * 点击悬浮窗中对应的菜单
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void performClickMenu(final Uri uri, final int seqId, final String method,
            final String callback) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jumpUrl = uri.getQueryParameter("url");
                    if (jumpUrl != null && !jumpUrl.isEmpty()) {
                        Uri jumpUri = Uri.parse(jumpUrl);
                        String jumpTabId = jumpUri.getQueryParameter("tab_id");
                        if (jumpTabId != null && !jumpTabId.isEmpty()) {
                            FloatWindowManager.getInstance().clickMenu(jumpTabId, jumpUrl);
                            return;
                        }
                    }
                    int tabIndex = FloatWindowManager.getInstance().findTabIndex(jumpUrl);
                    Logger.info("BaseJsBridgeProxy", "performClickMenu tabIndex:" + tabIndex + ", jumpUrl:" + jumpUrl);
                    if (tabIndex != -1) {
                        FloatWindowManager.getInstance().selectTab(tabIndex);
                    }
                } catch (Exception e) {
                    Logger.error("YSDK", "jumpFloatWindowTab e:" + e);
                }
            }
        });
    }

    /**
     * 根据tab_id点击悬浮窗中对应的菜单
     */
    public void performClickMenu2(final Uri uri, final int seqId, final String method,
            final String callback) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jumpTabId = uri.getQueryParameter("tab_id");
                    FloatWindowManager.getInstance().clickMenu(jumpTabId,"");

                } catch (Exception e) {
                    Logger.error("YSDK", "jumpFloatWindowTab e:" + e);
                }
            }
        });
    }



    /**
     * web 向sdk询问YYBLite版本号
     *
     * @param uri uri
     * @param seqId 序列ID
     * @param method 方法名
     * @param callback 回调
     */
    public void getYYBLiteVersion(Uri uri, final int seqId, final String method,
            final String callback) {

        mJsBridge.response(callback, seqId, method, SdkContext.getInstance().getPlatformAppVersion(ePlatform.MyApp));
    }

    /**
     * web 向sdk询问sdk版本号
     *
     * @param uri uri
     * @param seqId 序列ID
     * @param method 方法名
     * @param callback 回调
     */
    public void getYSDKVersion(Uri uri, final int seqId, final String method,
            final String callback) {

        String version = SdkContext.getInstance().getSdkVersion();
        mJsBridge.response(callback, seqId, method, version);
    }

    /**
     * 判断应用宝加速是否已经运行
     *
     * @param uri uri
     * @param seqId 序列ID
     * @param method 方法名
     * @param callback 回调
     */
    public void isYybAccelerateRunning(Uri uri, final int seqId, final String method,
            final String callback) {
        try {
            boolean isAccelerateRunning = AccelerateHelper.isAccelerateRunning(SdkContext.getInstance().getActivity());
            mJsBridge.response(callback, seqId, method, isAccelerateRunning ? "1" : "0");
        } catch (Exception e) {

        }
    }

    /**
     * 判断应用宝版本是否支持加速
     *
     * @param uri uri
     * @param seqId 序列ID
     * @param method 方法名
     * @param callback 回调
     */
    public void isYybSupportAccelerate(Uri uri, final int seqId, final String method,
            final String callback) {
        try {
            boolean isYybSupportAcc = AccelerateHelper.isSupportAccelerate(SdkContext.getInstance().getActivity());

            mJsBridge.response(callback, seqId, method, isYybSupportAcc ? "1" : "0");
        } catch (Exception e) {

        }
    }



    /**
     * 判断MyApp平台是否已安装
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void isMyAPPInstalled(Uri uri, final int seqId, final String method,
            final String callback) {
        boolean isInstalled = SdkContext.getInstance().isPlatformInstalled(ePlatform.MyApp);
        mJsBridge.response(callback, seqId, method, isInstalled ? "1" : "0");
    }

    /**
     * 写入剪切板，非主线程时切到主线程执行
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void setClipboard(final Uri uri, final int seqId, final String method,
            final String callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(uri, seqId, method, callback);
                }
            });
            return;
        }
        copyToClipboard(uri, seqId, method, callback);
    }

    /**
     * 不支持震动，直接返回失败
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void setShake(Uri uri, final int seqId, final String method,
            final String callback) {
        mJsBridge.response(callback, seqId, method, -3);
    }


    /**
     * 在主线程中根据flag参数设置状态
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    public void showErrorPage(final Uri uri, final int seqId, final String method,
            final String callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setFloatWindowFlag(uri, seqId, method, callback);
                }
            });
        } else {
            setFloatWindowFlag(uri, seqId, method, callback);
        }
    }

    /**
     * 根据flag参数设置状态，0为false，1为true，其他值忽略
     *
     * @param uri 带参数
     * @param seqId 序列令牌
     * @param method 方法名
     * @param callback 回调函数
     */
    private void setFloatWindowFlag(final Uri uri, final int seqId, final String method,
            final String callback) {
        String flagStr = null;
        int flag = 0;
        try {
            flagStr = uri.getQueryParameter("flag");
            if (!StringUtils.isEmpty(flagStr)) {
                flag = Integer.parseInt(flagStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (flag) {
            case 0:
                FloatWindowManager.getInstance().setShowErrorPage(false);
                break;
            case 1:
                FloatWindowManager.getInstance().setShowErrorPage(true);
                break;
            default:
                break;
        }

    }
}
