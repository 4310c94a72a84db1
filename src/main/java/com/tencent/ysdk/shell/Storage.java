/*
 * Stores each value with Java serialization in a private file whose name comes from the key's MD5.
 * read and write open the file each call and keep nothing in memory.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable values kept by key in the app's files across starts.
 */
public class Storage {
    private static File file(String key) {
        // Hashing the key gives a fixed-length file name whatever characters the key holds.
        return new File(SdkContext.getInstance().getContext().getFilesDir(), "ysdk_storage_" + Md5Util.md5(key));
    }

    /** The value kept under the key, or null when there is none or it can't be read. */
    public static Object read(String key) {
        File file = file(key);
        // A key never written has no file and reads as null.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.error("YSDK_STORAGE", "read " + key + ": " + e);
            return null;
        }
    }

    public static void write(String key, Object value) {
        // Opening the stream empties the old file first. If writeObject then fails (for example,
        // on a value that is not Serializable), the error is only logged and the file holds a
        // partial stream, which later reads as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.error("YSDK_STORAGE", "write " + key + ": " + e);
        }
    }
}
