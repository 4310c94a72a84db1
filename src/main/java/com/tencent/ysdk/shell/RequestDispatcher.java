/*
 * Wraps every request in a task on one executor thread named YSDK-request. Requests never run at
 * the same time, and a slow one holds back all later ones.
 */
package com.tencent.ysdk.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's backend requests off the main thread, one at a time in the order they were
 * dispatched, so their answers come back in that order too.
 */
public class RequestDispatcher {
    private static final RequestDispatcher instance = new RequestDispatcher();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "YSDK-request");
        // A daemon thread, so pending requests do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public static RequestDispatcher getInstance() {
        return instance;
    }

    public void dispatch(final BaseRequest request) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }
}
