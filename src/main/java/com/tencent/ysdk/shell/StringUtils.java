/*
 * Only null and the zero-length string count as empty; a string of spaces does not.
 */
package com.tencent.ysdk.shell;

/**
 * Text checks.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
