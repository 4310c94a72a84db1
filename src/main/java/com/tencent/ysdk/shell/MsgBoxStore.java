/*
 * A first-in, first-out queue of MsgItems whose methods all hold the store's lock, so add and poll
 * keep their order across threads; release empties it but does not touch an item already polled.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

import java.util.LinkedList;

/**
 * The message box's items waiting for their turn to show, in the order they came.
 */
public class MsgBoxStore {
    private final LinkedList<MsgItem> items = new LinkedList<>();

    synchronized void add(MsgItem item) {
        items.add(item);
    }

    /** The next item to show, or null when none waits. */
    synchronized MsgItem poll() {
        return items.poll();
    }

    /** Drops the items still waiting. */
    public synchronized void release() {
        items.clear();
    }
}
