/*
 * Runs background work on two shared daemon threads, as soon as possible or after a delay, and
 * main-thread work through one Handler on the main looper.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background work.
 */
public class TaskExecutor {
    private static final long RETRY_DELAY_MILLIS = 2000;
    private static final TaskExecutor instance = new TaskExecutor();
    /**
     * The threads are daemons, so they never keep the process alive; with two threads, at most two
     * tasks run at once and the rest wait in the queue.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "YSDK-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task again after a pause, as a retry. */
    public void schedule(Runnable task) {
        // Always waits the fixed 2000 ms.
        executor.schedule(task, RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Runs the task after the delay, in seconds. */
    public void schedule(Runnable task, long delaySeconds) {
        // The delay here is in seconds, while runInBackgroundDelayed takes milliseconds: 3 here is
        // 3000 there.
        executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    public void runInBackgroundDelayed(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on the main thread, after what is already posted there. */
    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs on the main thread after the delay in milliseconds.
     */
    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
