/*
 * Builds two custom modal dialogs over an Activity from layout resources. showDialog has a title,
 * a message and two buttons; showPanel has a title, a message and one close button. Each method
 * creates an AlertDialog, shows it, then replaces its window content with the custom layout, makes
 * it full width over a half-dimmed backdrop, fills in the text views and wires up the buttons.
 * Taps go to the caller's RHDialogListener, which is then responsible for dismissing the dialog.
 * Without a listener, a tap just dismisses it.
 */
package com.tallavia.rhlibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class RHDialogManager {

    /**
     * Each callback receives the dialog itself, so the handler decides whether to dismiss it, keep
     * it open or replace it. showPanel reports its single button through onCancelClick.
     */
    public interface RHDialogListener{
        public void onCancelClick(AlertDialog dialog);
        public void onOkClick(AlertDialog dialog);
    }

    /**
     * leftBtnName labels the tv_cancel button and rightBtnName labels the tv_agree button. The
     * rh_dialog layout is expected to contain tv_title, tv_msg, tv_cancel and tv_agree.
     */
    public static void showDialog(final Activity activity, String title, String msg, String leftBtnName, String rightBtnName, final RHDialogListener listener){
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show() runs before setContentView so the AlertDialog has already built its default
        // content. The custom layout set afterwards replaces that content.
        dialog.show();
        //设置点击空白处无法取消弹框
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        if (window!=null) {
            window.setContentView(R.layout.rh_dialog);
            window.setGravity(Gravity.CENTER);
            // A transparent window background removes the default dialog frame, so only what the
            // custom layout draws is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 窗口dialog宽度
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            // Assigning flags replaces any existing window flags with FLAG_DIM_BEHIND alone. With
            // dimAmount 0.5, everything behind the dialog is darkened halfway.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            TextView tvTitle = window.findViewById(R.id.tv_title);
            tvTitle.setText(title);

            TextView tvMsg = window.findViewById(R.id.tv_msg);
            tvMsg.setText(msg);

            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            tvCancel.setText(leftBtnName);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, closing is left to the listener. Without one, the button
                    // simply dismisses the dialog.
                    if (listener != null) {
                        listener.onCancelClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvAgree.setText(rightBtnName);
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agree button follows the same rule as cancel but reports through
                    // onOkClick.
                    if (listener != null) {
                        listener.onOkClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Uses the same window setup as showDialog, but with the rh_panel layout and a single tv_close
     * button. That tap is reported through onCancelClick, so a listener for a panel puts its close
     * logic there.
     */
    public static void showPanel(Activity activity, String title, String msg, String btnName, final RHDialogListener listener){
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        //设置点击空白处无法取消弹框
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        if (window!=null) {
            window.setContentView(R.layout.rh_panel);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 窗口dialog宽度
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            TextView tvTitle = window.findViewById(R.id.tv_title);
            tvTitle.setText(title);

            TextView tvMsg = window.findViewById(R.id.tv_msg);
            tvMsg.setText(msg);

            TextView tvClose = window.findViewById(R.id.tv_close);
            tvClose.setText(btnName);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
