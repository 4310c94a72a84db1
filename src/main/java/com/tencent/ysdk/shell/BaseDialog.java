/*
 * The base of the phone login's step dialogs. onCreate inflates the subclass's layout and wires
 * the title bar's back and close buttons to a TitleBarListener. It then calls initViews before
 * initListeners. A subclass has to call setTitleBarListener before either button is tapped, since
 * the clicks call it without a null check.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.tencent.ysdk.libware.file.Logger;

/**
 * A dialog of the phone login: its layout by name, a title bar with back and close, and the
 * listener the login reports to. The views are set up when it is first shown.
 */
public abstract class BaseDialog extends Dialog {
    protected PhoneLoginListener callback;
    private TitleBarListener titleBarListener;

    public interface TitleBarListener {
        void onBackClick(View view);

        void onCloseClick(View view);
    }

    public BaseDialog(Activity activity, PhoneLoginListener callback) {
        super(activity);
        setOwnerActivity(activity);
        // setCancelable(false) stops the back key and outside touches from dismissing the dialog,
        // so the title bar buttons are the way out.
        this.callback = callback;
        setCancelable(false);
    }

    protected abstract String getLayoutName();

    protected abstract void initListeners();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getLayoutName()));
        // The listener field is read at click time, so setting it after onCreate still takes
        // effect.
        findViewById(ResourceUtil.getId("com_tencent_ysdk_title_back")).setOnClickListener(v -> titleBarListener.onBackClick(v));
        findViewById(ResourceUtil.getId("com_tencent_ysdk_title_close")).setOnClickListener(v -> titleBarListener.onCloseClick(v));
        // Views are set up before listeners so that initListeners can find them.
        initViews();
        initListeners();
    }

    protected void setTitleBarListener(TitleBarListener listener) {
        titleBarListener = listener;
    }

    protected void setBackButtonVisible(boolean visible) {
        // Works only once onCreate has set the layout; before that, findViewById finds nothing.
        findViewById(ResourceUtil.getId("com_tencent_ysdk_title_back")).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The player left this step for the one before, which goes on with the login. */
    protected void handleBack() {
        // The base class only logs the layout name.
        Logger.debug("YSDK.Phone", getLayoutName() + " back");
    }

    /** The player closed the phone login. */
    protected void handleClose() {
        callback.onCancel();
    }
}
