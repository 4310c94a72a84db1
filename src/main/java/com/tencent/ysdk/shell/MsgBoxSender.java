/*
 * Items pass through three steps. onMessage filters them, addMsgItem queues them in the store on
 * the main-looper handler, and showNext takes one only while none is pending. The showing flag
 * marks that pending item from the poll until its bubble command runs, and that command starts the
 * next one. show builds a TipsView for the current activity and adds it to that activity's window
 * manager.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Shows the message box's items one at a time as the tips bubble at the top of the game's window:
 * each waits its show_after_sec, and the next comes once its bubble has gone. An item whose
 * shows are used up or whose end time has passed is not shown. When a bubble goes, the floating
 * icon shows its red dot if the bubble's button leads to one of its tabs, else it may idle again.
 */
public class MsgBoxSender implements MsgBoxDataSource.MsgCallback {
    private static final String TAG = "YSDK MSGBOX";
    private final MsgBoxStore store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the poll until the item's bubble command runs or show finds no activity; while it
     * is true, showNext leaves the queue alone.
     */
    private boolean showing;

    MsgBoxSender(MsgBoxStore store) {
        this.store = store;
    }

    @Override
    public void onMessage(MsgItem item) {
        // Times are in seconds. An end time of 0, the parse default for a missing end_time, is
        // always in the past, so such items are skipped.
        if (item.getShowFrequency() < 0 || item.getEndTime() <= System.currentTimeMillis() / 1000) {
            Logger.info(TAG, "not shown, used up or ended: " + item.getMessageId());
            return;
        }
        addMsgItem(item);
    }

    public void addMsgItem(final MsgItem item) {
        // Adding to the store and polling it both happen on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                store.add(item);
                showNext();
            }
        });
    }

    private void showNext() {
        final MsgItem item = showing ? null : store.poll();
        if (item == null) {
            return;
        }
        showing = true;
        // show_after_sec is in seconds, so 3 becomes a 3000 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(item);
            }
        }, item.getShowAfterSec() * 1000);
    }

    private void show(MsgItem item) {
        Activity page = SdkContext.getInstance().getActivity();
        // The item is dropped rather than requeued, and the next one is tried.
        if (page == null || page.isFinishing()) {
            Logger.warn(TAG, "no activity for " + item.getMessageId());
            showing = false;
            showNext();
            return;
        }
        FloatWindowManager floatWindow = FloatWindowManager.getInstance();
        // An index of -1 means the button URL matches no tab, which gives the idle command.
        final IBubbleCommand after = floatWindow.findTabIndex(item.getPushButtonUrl()) != -1
                ? new FloatWindowManager.RedDotCommand() : new FloatWindowManager.IdleCommand();
        item.setBubbleCommand(new IBubbleCommand() {
            @Override
            public void execute() {
                after.execute();
                // Clearing the flag before showNext lets the next queued item start.
                showing = false;
                showNext();
            }
        });
        TipsView tips = new TipsView(page);
        ((TextView) tips.findViewById(ResourceUtil.getId("ysdk_msg_box_tips_title"))).setText(item.getTitle());
        tips.setData(item);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // TYPE_APPLICATION ties the bubble to this activity's window, and FLAG_NOT_FOCUSABLE
        // leaves input focus with the game.
        page.getWindowManager().addView(tips, lp);
    }
}
