/*
 * load swaps in a fully read set, and the getters read whichever set is current, giving the
 * caller's default for a missing key.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.libware.file.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings the app ships in assets/ysdkconf.ini (key=value lines), read once.
 */
public class ConfigSwitch {
    private static final String CONFIG_FILE = "ysdkconf.ini";
    private static Properties config = new Properties();

    /** Reads the app's settings; a missing file leaves every setting at its default. */
    public static synchronized void load(Context context) {
        // Filled separately and assigned at the end, so the set in use is replaced whole; a failed
        // read still replaces earlier settings with an empty set.
        Properties loaded = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // A UTF-8 reader is used because Properties.load on a raw stream reads ISO-8859-1.
            loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("YSDK_CONFIG", CONFIG_FILE + " not read: " + e);
        }
        config = loaded;
    }

    public static String getString(String key, String def) {
        String value = config.getProperty(key);
        return value == null ? def : value.trim();
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = config.getProperty(key);
        // Only "true", in any case, is true; "1" or "yes" read as false.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public static int getInt(String key, int def) {
        try {
            // Example: " 42 " is trimmed to 42, and "abc" falls back to def.
            return Integer.parseInt(getString(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
