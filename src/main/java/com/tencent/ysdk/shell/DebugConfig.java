/*
 * One singleton keeps the activity and the icon from the last showDebugIcon call. The icon's click
 * builds a new DebugConfigView, and the panel calls back here for the window manager, the settings
 * text and the environment switches. The environment choice is stored under EnvUtil.KEY_ENV.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The debug panel's side: a small "调试" icon over the game that opens DebugConfigView, the backend
 * environment choice (kept for the next start), and the settings as text.
 */
public class DebugConfig {
    private static final DebugConfig instance = new DebugConfig();
    private Activity activity;
    private TextView icon;

    public static DebugConfig getInstance() {
        return instance;
    }

    public void showDebugIcon(final Activity activity) {
        // Removing the old icon first keeps a single icon, even when this is called again or for a
        // new activity.
        removeFloatIcon();
        this.activity = activity;
        icon = new TextView(activity);
        icon.setText("调试");
        icon.setTextColor(Color.WHITE);
        icon.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        icon.setGravity(Gravity.CENTER);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DebugConfigView(activity).updateWindow();
            }
        });
        // A 48 dp square pinned to the end edge, halfway down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dp2px(activity, 48), ViewUtils.dp2px(activity, 48));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        activity.addContentView(icon, params);
    }

    public void removeFloatIcon() {
        if (icon != null && icon.getParent() != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
        // Cleared even when the icon had no parent, so the next call starts fresh.
        icon = null;
    }

    public WindowManager getWindowManager() {
        // Needs showDebugIcon to have run first; the window manager belongs to that activity.
        return activity.getWindowManager();
    }

    public String getCurrentDomain() {
        return SdkContext.getInstance().getServerUrl();
    }

    public String getConfigInfo() {
        SdkContext sdk = SdkContext.getInstance();
        StringBuilder info = new StringBuilder()
                .append("QQ_APP_ID: ").append(sdk.getAppId()).append('\n')
                .append("WX_APP_ID: ").append(sdk.getWXAppId()).append('\n')
                .append("OFFER_ID: ").append(sdk.getOfferId()).append('\n')
                .append("CHANNEL: ").append(sdk.getChannel()).append('\n')
                .append("SDK_VERSION: ").append(sdk.getSdkVersion()).append('\n')
                .append("ENV: ").append(EnvUtil.getEnv());
        // Errors found by the manifest self-check follow, one per line.
        for (String error : ConfigChecker.getErrors()) {
            info.append('\n').append(error);
        }
        return info.toString();
    }

    public void switchToTestEnv() {
        KeyValueStore.put(EnvUtil.KEY_ENV, "test");
    }

    public void switchToFormalEnv() {
        KeyValueStore.put(EnvUtil.KEY_ENV, "formal");
    }

    public void clearEnvConfig() {
        KeyValueStore.put(EnvUtil.KEY_ENV, null);
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) SdkContext.getInstance().getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "ysdk config" is the clip's label; the text is what gets copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("ysdk config", text));
    }
}
