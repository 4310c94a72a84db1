package com.tencent.ysdk.shell;

/**
 * Sends the SDK's backend requests, off the main thread.
 */
public class RequestDispatcher {
    private static final RequestDispatcher instance = new RequestDispatcher();

    public static RequestDispatcher getInstance() {
        return instance;
    }

    public void dispatch(final BaseRequest request) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }
}
