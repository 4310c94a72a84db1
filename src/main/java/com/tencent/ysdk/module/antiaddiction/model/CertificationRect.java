/*
 * A plain holder that AccountManager fills with code 0, 1 or -1 and either the backend's message
 * or the exception's text.
 */
package com.tencent.ysdk.module.antiaddiction.model;

/**
 * The answer to a real-name certification query: a code and a message.
 */
public class CertificationRect {
    public int code;
    public String msg;

    public CertificationRect(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
