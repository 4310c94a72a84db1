/*
 * A dialog on the given activity that shows the real-name layout, looked up by resource name
 * through ResourceUtil; its OK view only dismisses it.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.shell.ResourceUtil;

/**
 * Tells a player whose account has no real-name registration that the game needs one; closing it
 * brings the login back.
 */
public class FloatingWindowDialog extends Dialog {
    public FloatingWindowDialog(Activity activity) {
        super(activity);
        // Setting the owner activity lets getOwnerActivity answer it later.
        setOwnerActivity(activity);
        setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_realname_dialog"));
        TextView ok = findViewById(ResourceUtil.getId("com_tencent_ysdk_realname_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
