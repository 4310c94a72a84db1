/*
 * Shows anti-addiction instructions and login prompts on top of the Activity passed to init.
 * executeInstruction picks the UI from the instruction type. Types 1 and 2 show a one-button
 * panel; type 3 loads the given URL in a WebView inside a popup; other types do nothing. Each
 * shown instruction is reported through YSDKApi.reportAntiAddictExecute. mAntiAddictExecuteState
 * lets only one of these be up at a time. It is set when one is shown and cleared only when the
 * user closes the panel or web popup. showLogoutDialog logs out and offers to quit or log in again
 * as a guest.
 */
package com.tallavia.rhlibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public class YSDKManager {
    private static Activity mActivity = null;
    public static boolean mAntiAddictExecuteState = false;
    public static void init(Activity activity){
        mActivity = activity;
    }

    public static void executeInstruction(AntiAddictRet antiAddictRet){
        Log.e("YSDK_Manager", "YSDKManager#executeInstruction>>>" + antiAddictRet.toString());
        // Copied into a final local so the close listener can still read it after this method
        // returns.
        final int modal = antiAddictRet.modal;
        switch (antiAddictRet.type) {
            case 1:
            case 2:
                // Skips the instruction when another one is already showing or init has not run. A
                // skipped instruction is neither shown nor reported.
                if (!mAntiAddictExecuteState && mActivity != null){//不同时出现防沉迷弹窗
                    mAntiAddictExecuteState = true;
                    showAntiAddictDialog(antiAddictRet.title, antiAddictRet.content);
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;
            case 3:
                if (!mAntiAddictExecuteState && mActivity != null){
                    mAntiAddictExecuteState = true;
                    View contentView = View.inflate(mActivity, R.layout.pop_window_web_layout, null);
                    WebView webView = contentView.findViewById(R.id.pop_window_webview);
                    WebSettings webSettings = webView.getSettings();

                    // JavaScript is enabled and a plain WebViewClient is set, so the URL and its
                    // links load inside this WebView.
                    webSettings.setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(antiAddictRet.url);
                    // The popup is a fixed 1000 by 1000 pixels. Outside touches do not dismiss it,
                    // so only the close button closes it.
                    final PopupWindow popupWindow = new PopupWindow(contentView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    Button btnClose = contentView.findViewById(R.id.pop_window_close);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When modal is 1, closing also logs out and shows the exit-or-login
                            // dialog. Other values just close the popup.
                            if (modal == 1) {
                                YSDKManager.showLogoutDialog("您需要先登录才能继续游戏", "登录游戏");
                            }
                            popupWindow.dismiss();
                            // Clearing the flag allows the next instruction to be shown.
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;
        }
    }

    /**
     * Posts YSDKApi.logout to the UI thread. Without an Activity it does nothing.
     */
    public static void userLogout(){
        if (mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.logout();
            }
        });
    }

    /**
     * Logs out and then shows the exit-or-login dialog, both on the UI thread. msg is the dialog
     * text and loginStr labels the right-hand button.
     */
    public static void showLogoutDialog(String msg, String loginStr){
        if (mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.logout();
                showExitDialog(msg, loginStr);
            }
        });
    }

    private static void changeExecuteState(boolean antiAddictState){
        mAntiAddictExecuteState = antiAddictState;
    }

    private static void  showExitDialog(String msg, String loginStr){
        if (mActivity == null){
            return;
        }
        // The left button finishes the Activity and ends the process with System.exit(0). The
        // right button dismisses the dialog and logs in again as a guest.
        RHDialogManager.showDialog(mActivity, "提 醒", msg, "退出游戏", loginStr, new RHDialogManager.RHDialogListener() {
            @Override
            public void onCancelClick(AlertDialog dialog) {
                //退出游戏
                mActivity.finish();
                System.exit(0);
            }

            @Override
            public void onOkClick(AlertDialog dialog) {
                dialog.dismiss();
                //重新登陆
                YSDKApi.login(ePlatform.Guest);
            }
        });

    }

    private static void  showAntiAddictDialog(String title, String msg){
        if (mActivity == null){
            return;
        }
        // showPanel routes its only button to onCancelClick. Closing any type 1 or 2 notice
        // therefore dismisses it, logs out through showLogoutDialog and clears the guard flag.
        RHDialogManager.showPanel(mActivity, title, msg, "知道了", new RHDialogManager.RHDialogListener() {
            @Override
            public void onCancelClick(AlertDialog dialog) {
                dialog.dismiss();
                YSDKManager.showLogoutDialog("您需要先登录才能继续游戏", "登录游戏");
                changeExecuteState(false);
            }

            @Override
            public void onOkClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
