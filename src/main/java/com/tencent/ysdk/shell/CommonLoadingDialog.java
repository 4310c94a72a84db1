/*
 * Shows a loading dialog whose centred icon spins without end. The constructor sets the content
 * view first, then styles the window, then starts the rotation, which needs the content view in
 * place to find the icon. Failures in styling or rotation are caught, so the dialog is still built
 * either way.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

/** 通用loading提示. */
public class CommonLoadingDialog extends Dialog {
  private ImageView loadingIcon;

  public CommonLoadingDialog(Context context) {
    super(context);
    // The owner activity is set only when the given context is an Activity; any other context
    // leaves it unset.
    if (context instanceof Activity) {
      setOwnerActivity((Activity) context);
    }
    // The layout is inflated with the SDK's stored context, not the dialog's own, so resource
    // lookups go through that context.
    LayoutInflater inflater =
        LayoutInflater.from(SdkContext.getInstance().getContext());
    View view = inflater.inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_common_loading"), null);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    setContentView(view, layoutParams);

    // 配置窗口属性
    configureWindow();

    // 初始化视图
    initViewSafely();
  }

  // 图标旋转动画
  private void startIconRotation() {
    loadingIcon =
        findViewById(ResourceUtil.getId("com_tencent_ysdk_common_loading_icon"));
    // The pivot is the icon's centre (0.5 of its own width and height). Turning 0 to 359 degrees
    // in 800 ms with a linear interpolator gives a steady turn that repeats forever.
    RotateAnimation rotateAnimation =
        new RotateAnimation(
            0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setDuration(800);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    loadingIcon.startAnimation(rotateAnimation);
  }

  private void initViewSafely() {
    try {
      startIconRotation();
    } catch (Exception e) {
      // If the icon id resolves to no view, the exception from startAnimation is logged here and
      // the dialog shows a still icon.
      Logger.error("YSDK.CommonLoadingDialog", "initViewSafely exception= " + e.getMessage());
    }
  }

  // 窗口配置
  private void configureWindow() {
    try {
      Window window = getWindow();
      if (window != null) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
      }
    } catch (Exception e) {
    }
  }
}
