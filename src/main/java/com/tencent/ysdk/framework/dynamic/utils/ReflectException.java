/*
 * Unchecked, so callers of Reflect need no throws clause. The cause constructor keeps the original
 * exception for getCause.
 */
package com.tencent.ysdk.framework.dynamic.utils;

/** A Reflect call that found no class, method or field, or whose target threw. */
public class ReflectException extends RuntimeException {

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
