/*
 * A share panel added straight to the window manager as a full-screen translucent sub-panel over
 * the SDK's activity, offering five share targets and an optional screenshot preview. show adds or
 * re-lays out the view, resizes the target icons and loads the bbs logo. A click on a target calls
 * the matching ShareCallback method, and any click, including one on the panel background, ends in
 * dismiss. The clicked flag is reset by show and set by target clicks, and dismiss uses it to
 * decide whether the DismissListener hears that the panel closed without a choice.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.InputStream;
import java.net.URL;

public class ShareView extends RelativeLayout implements View.OnClickListener {
    /**
     * True from a completed show until the next dismiss, and show returns early while it is set.
     */
    private boolean showing;
    private Context context;
    private DismissListener dismissListener;
    /**
     * Set when a share target is chosen, and dismiss notifies the listener only when it is false.
     */
    private boolean clicked;
    private TextView bbsView;
    private TextView wxView;
    private TextView wxTimelineView;
    private TextView qqView;
    private TextView qzoneView;
    private LinearLayout container;
    private WindowManager windowManager;
    private ShareCallback shareCallback;
    /**
     * Holds the first successfully downloaded logo, so later shows reuse it without fetching
     * again.
     */
    private Bitmap logoBitmap;

    public ShareView(Context context) {
        super(context);
        this.clicked = false;
        this.showing = false;
        this.context = context;
        // initViews must run before bindClickListeners, which uses the views it finds.
        this.initViews();
        this.bindClickListeners();
    }

    private WindowManager getWindowManager() {
        // Resolved lazily from the SDK's current activity and then cached, so the panel lives in
        // that activity's window manager.
        if (windowManager == null) {
            windowManager = (WindowManager) SdkContext.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    private void bindClickListeners() {
        bbsView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        wxTimelineView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        // The panel itself also listens, so a tap outside the targets reaches onClick and
        // dismisses without a choice.
        setOnClickListener(this);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the landscape layout is inflated, whatever the current orientation.
        inflater.inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_share_panel_view_land"), this);
        container = (LinearLayout) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_container"));
        bbsView = (TextView) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_bbs"));
        wxView = (TextView) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_wx"));
        wxTimelineView = (TextView) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_time_line"));
        qqView = (TextView) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_qq"));
        qzoneView = (TextView) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_qzone"));
    }

    private void loadLogo() {
        if (this.bbsView != null) {
            // With a cached bitmap the drawable is set on the calling thread. Otherwise each show
            // starts a new download thread until one download succeeds.
            if (logoBitmap != null) {
                Drawable imgBbs = new BitmapDrawable(logoBitmap);
                int size = ViewUtils.dp2px(bbsView.getContext(), 54);
                imgBbs.setBounds(new Rect(0, 0, size, size));
                bbsView.setCompoundDrawables((Drawable) null, imgBbs, (Drawable) null, (Drawable) null);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The app id selects which logo is fetched. A failed or undecodable
                            // fetch is only printed and leaves the layout's icon in place.
                            URL url = new URL("https://icons.example/iconshare/query_icon_logo/?appid=" + SdkContext.getInstance().getAppId());
                            InputStream input = url.openStream();
                            final Bitmap bitmap = BitmapFactory.decodeStream(input);
                            input.close();
                            if (bitmap != null) {
                                logoBitmap = bitmap;
                                // The download thread caches the bitmap, then posts the drawable
                                // change to bbsView so it runs on the UI thread.
                                bbsView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Drawable imgBbs = new BitmapDrawable(bitmap);
                                        int size = ViewUtils.dp2px(bbsView.getContext(), 54);
                                        imgBbs.setBounds(new Rect(0, 0, size, size));
                                        bbsView.setCompoundDrawables((Drawable) null, imgBbs, (Drawable) null, (Drawable) null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    private void adjustIconSizes() {
        try {
            // Each target's top compound drawable (index 1 of left, top, right, bottom) is set to
            // 54 dp square. A view without a top drawable throws, and the throw is caught, so that
            // view and the ones after it keep their size.
            int size = ViewUtils.dp2px(getContext(), 54);
            Rect rect = new Rect(0, 0, size, size);

            Drawable imgBbs = this.bbsView.getCompoundDrawables()[1];
            imgBbs.setBounds(rect);
            this.bbsView.setCompoundDrawables((Drawable) null, imgBbs, (Drawable) null, (Drawable) null);

            Drawable imgWx = this.wxView.getCompoundDrawables()[1];
            imgWx.setBounds(rect);
            this.wxView.setCompoundDrawables((Drawable) null, imgWx, (Drawable) null, (Drawable) null);

            Drawable imgWxTimeLine = this.wxTimelineView.getCompoundDrawables()[1];
            imgWxTimeLine.setBounds(rect);
            this.wxTimelineView.setCompoundDrawables((Drawable) null, imgWxTimeLine, (Drawable) null, (Drawable) null);

            Drawable imgQQ = this.qqView.getCompoundDrawables()[1];
            imgQQ.setBounds(rect);
            this.qqView.setCompoundDrawables((Drawable) null, imgQQ, (Drawable) null, (Drawable) null);

            Drawable imgQzone = this.qzoneView.getCompoundDrawables()[1];
            imgQzone.setBounds(rect);
            this.qzoneView.setCompoundDrawables((Drawable) null, imgQzone, (Drawable) null, (Drawable) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSharingToast() {
        Toast.makeText(SdkContext.getInstance().getContext(), "正在分享...", Toast.LENGTH_LONG).show();
    }

    public void setScreenshot(Bitmap bitmap) {
        try {
            ImageView screenshotView = (ImageView) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_screenshot"));
            // A null or recycled bitmap leaves the preview as it is. Portrait divides the size by
            // 1.5 and landscape by 2.5. For example, a 1080x1920 screenshot shows at 720x1280 in
            // portrait, and a 1920x1080 one at 768x432 in landscape.
            if (bitmap != null && !bitmap.isRecycled()) {
                screenshotView.setImageBitmap(bitmap);
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();

                RelativeLayout.LayoutParams layoutParams = (LayoutParams) screenshotView.getLayoutParams();
                if (this.context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.height = (int) (h / 1.5D);
                    layoutParams.width = (int) (w / 1.5D);
                } else {
                    layoutParams.height = (int) (h / 2.5D);
                    layoutParams.width = (int) (w / 2.5D);
                }

                screenshotView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setBbsVisible(boolean isVisible) {
        bbsView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void dismiss() {
        // Expects the view to have been added by show, since removeView is called without checking
        // showing.
        windowManager = getWindowManager();
        windowManager.removeView(this);
        showing = false;
        // The listener fires only when the panel closes without a chosen target, for example after
        // a tap on the background.
        if (!clicked && dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setScreenshotVisible(boolean isVisible) {
        RelativeLayout screenshotContainer = (RelativeLayout) this.findViewById(ResourceUtil.getId("com_tencent_ysdk_screenshot_container"));
        screenshotContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void show() {
        if (showing) {
            return;
        }
        // Resetting here means dismissing this showing without a choice notifies the listener,
        // even if an earlier showing ended with a target click.
        clicked = false;
        this.windowManager = this.getWindowManager();
        // TYPE_APPLICATION_SUB_PANEL attaches the panel to the activity's window. MATCH_PARENT
        // with TRANSLUCENT lets it cover the screen while the content behind it shows through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // A view that already has a parent is only re-laid out, because adding the same view to a
        // window manager twice is not allowed.
        if (this.getParent() == null) {
            windowManager.addView(this, layoutParams);
        } else {
            windowManager.updateViewLayout(this, layoutParams);
        }

        adjustIconSizes();
        loadLogo();
        // Re-applies the container's own layout params, which requests a fresh layout pass.
        LayoutParams params = (LayoutParams) this.container.getLayoutParams();
        container.setLayoutParams(params);
        setVisibility(View.VISIBLE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setClickable(true);
        showing = true;
    }

    @Override
    public void onClick(View view) {
        // Without a callback a click does nothing, not even dismiss, so the panel stays until
        // dismiss is called elsewhere.
        if (shareCallback == null) {
            return;
        }
        if (view == bbsView) {
            clicked = true;
            shareCallback.shareToBbs();
        } else if (view == wxView) {
            clicked = true;
            shareCallback.shareToWX();
        } else if (view == wxTimelineView) {
            clicked = true;
            shareCallback.shareToWXTimeline();
        } else if (view == qqView) {
            clicked = true;
            shareCallback.shareToQQ();
        } else if (view == qzoneView) {
            clicked = true;
            shareCallback.shareToQzone();
        }

        // A tap on the panel background skips the toast but still dismisses.
        if (view != this) {
            showSharingToast();
        }

        // clicked is set before dismiss so choosing a target suppresses onDismiss. show resets it,
        // so a later show that is dismissed without a choice notifies the listener again.
        dismiss();
    }

    /**
     * Told when the panel closes without a share target being chosen.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * One method per share target, called from onClick just before the panel is dismissed.
     */
    public interface ShareCallback {
        void shareToQQ();

        void shareToQzone();

        void shareToWX();

        void shareToBbs();

        void shareToWXTimeline();
    }
}
