package com.tencent.ysdk.shell;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background work.
 */
public class TaskExecutor {
    private static final long RETRY_DELAY_MILLIS = 2000;
    private static final TaskExecutor instance = new TaskExecutor();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "YSDK-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task again after a pause, as a retry. */
    public void schedule(Runnable task) {
        executor.schedule(task, RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }
}
