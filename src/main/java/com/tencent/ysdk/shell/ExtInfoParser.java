/*
 * Walks the bundle's keys in sorted order and drops every key that starts with "wx_" or is in
 * PLATFORM_KEYS. It joins the rest as key=value pairs separated by "&", and returns an empty
 * string when nothing is left.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Reads a wakeup's own extras: those beside the platform's (the wx_* ones and the message's
 * fields), as key=value pairs joined by "&", in key order.
 */
public class ExtInfoParser {
    private static final List<String> PLATFORM_KEYS = Arrays.asList("messageExt", "country", "lang");

    public static String parse(Bundle extras) {
        StringBuilder info = new StringBuilder();
        // A TreeSet gives ascending key order, so the output is stable. Example: keys b=2, a=1 and
        // wx_state=x give "a=1&b=2".
        for (String key : new TreeSet<>(extras.keySet())) {
            if (!key.startsWith("wx_") && !PLATFORM_KEYS.contains(key)) {
                // Values are appended through their toString, with no URL encoding; a null value
                // shows as "null".
                info.append(info.length() == 0 ? "" : "&").append(key).append('=').append(extras.get(key));
            }
        }
        return info.toString();
    }
}
