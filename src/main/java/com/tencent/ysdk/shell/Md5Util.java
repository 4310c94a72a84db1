/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex characters.
 */
package com.tencent.ysdk.shell;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of text, as lowercase hex.
 */
public class Md5Util {
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // String.valueOf turns null into the text "null", which is then hashed.
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                // %02x writes each byte, negative ones included, as two digits, so -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Answers an empty string when MD5 is unavailable.
            return "";
        }
    }
}
