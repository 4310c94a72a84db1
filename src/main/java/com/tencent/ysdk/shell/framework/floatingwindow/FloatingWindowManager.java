/*
 * Runs popups one at a time in priority order. addTask queues a task and posts runNext to the main
 * looper. runNext polls the highest-priority task and executes it, then keeps going until a task
 * calls onPopupShown or the queue is empty. The showing flag is guarded by the instance lock, and
 * onPopupClosed clears it and posts runNext again. A task must call onPopupShown before execute
 * returns, or the next task runs straight after it. A popup that never reports closing holds back
 * every later task.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.os.Handler;
import android.os.Looper;

import java.util.PriorityQueue;

/**
 * The queue of popups over the game: one shows at a time, by priority, each task run on the main
 * thread. A popup says it shows and when it closes, and the next task then runs; a task that shows
 * nothing lets the next one run at once.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager instance = new FloatingWindowManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The comparator compares b before a, so poll returns the highest priority first; tasks of
     * equal priority come out in no set order.
     */
    private final PriorityQueue<FloatingWindowTask> tasks =
            new PriorityQueue<>((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
    private boolean showing;

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    public synchronized void addTask(FloatingWindowTask task) {
        tasks.add(task);
        handler.post(this::runNext);
    }

    private synchronized void runNext() {
        while (!showing && !tasks.isEmpty()) {
            tasks.poll().execute();
        }
    }

    /** A popup of a task is now on show. */
    public synchronized void onPopupShown() {
        showing = true;
    }

    /** The popup on show closed; the next task runs. */
    public synchronized void onPopupClosed() {
        showing = false;
        handler.post(this::runNext);
    }
}
