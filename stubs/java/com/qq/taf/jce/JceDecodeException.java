/*
 * Stand-in for the JCE codec's decode error (com.qq.taf.jce, outside code that can't be had):
 * bytes that are not what the reader was asked for.
 */
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }
}
