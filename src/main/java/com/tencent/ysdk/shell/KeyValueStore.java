/*
 * Keeps small values in one private SharedPreferences file, opened again from the SDK context on
 * every call, so SdkContext must hold a context before any use.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The SDK's values kept across starts, by key.
 */
public class KeyValueStore {
    private static final String PREFS = "ysdk_key_value";

    private static SharedPreferences prefs() {
        return SdkContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored value, or def when the key holds none. */
    public static Object get(String key, Object def) {
        // getAll answers whatever type was stored, so a value put as a Double comes back as a
        // String, for example 2.5 becomes "2.5".
        Object value = prefs().getAll().get(key);
        return value == null ? def : value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
