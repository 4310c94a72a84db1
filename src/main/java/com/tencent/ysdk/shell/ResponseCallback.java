/*
 * The one method is called with the filled response whether the request succeeded or failed.
 */
package com.tencent.ysdk.shell;

/**
 * Receives a request's answer, on the main thread.
 */
public interface ResponseCallback<T> {
    void onResponse(T response);
}
