/*
 * Shows the login ad as a translucent full-screen dialog on the SDK's current activity. It then
 * fetches the picture on a TaskExecutor thread and sets it on the main thread once it has loaded.
 * FloatingWindowManager is told when the popup is shown, and through the dismiss listener when it
 * closes, whichever button closed it. The dialog appears before the picture arrives, so a failed
 * download leaves it showing with no image and only a log line.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;

/**
 * Shows the login ad's picture over the game; a tap on it opens its page in the SDK browser, and
 * closing it lets the next queued popup show.
 */
public class AdShower {
    /** The SDK browser's screen for an ad's page. */
    public static final int BROWSER_TYPE = 9;
    private final String imageUrl;
    private final String actionUrl;

    public AdShower(String imageUrl, String actionUrl) {
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
    }

    public void show() {
        final Activity activity = SdkContext.getInstance().getActivity();
        // With no activity, or one already finishing, there is nothing to attach the dialog to.
        // The ad is then skipped, and FloatingWindowManager hears of neither a show nor a close.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_ad"));
        final ImageView image = dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_image"));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the picture tap and the close button go through dismiss, so the dismiss
                // listener reports the close in either case.
                dialog.dismiss();
                UrlLauncher.open(activity, actionUrl, BROWSER_TYPE);
            }
        });
        dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(d -> FloatingWindowManager.getInstance().onPopupClosed());
        dialog.show();
        // This is called only after the dialog is shown, so every popup-shown call is paired with
        // the popup-closed call from the dismiss listener.
        FloatingWindowManager.getInstance().onPopupShown();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ViewUtils.downloadBitmap(imageUrl, new ViewUtils.BitmapCallback() {
                    @Override
                    public void onFailure() {
                        Logger.warn("AD_Module", "ad picture not loaded: " + imageUrl);
                    }

                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        // The download runs on a TaskExecutor thread, so the bitmap is posted back
                        // and the ImageView is only touched from the main thread.
                        TaskExecutor.getInstance().runOnMainThread(() -> image.setImageBitmap(bitmap));
                    }
                });
            }
        });
    }
}
