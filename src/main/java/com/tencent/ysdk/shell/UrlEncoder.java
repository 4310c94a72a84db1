/*
 * Encodes one value for a query string with java.net.URLEncoder: "a b&c" becomes "a+b%26c".
 */
package com.tencent.ysdk.shell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes query values as UTF-8; null becomes "".
 */
public class UrlEncoder {
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so in practice this raw return is not reached.
            return value;
        }
    }
}
