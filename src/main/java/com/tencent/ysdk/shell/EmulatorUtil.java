/*
 * Reads two system properties through DeviceUtils to tell whether the app runs on either of two
 * emulators. Each check logs the raw value and turns any Throwable into false, so callers never
 * see an exception.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.libware.file.Logger;

public class EmulatorUtil {
    private static final String TAG = "YSDK.ac";

    /**
     * 判断是否是 syzs 模拟器（opengl.connection.type 属性非空）
     *
     * @return 是否是 syzs 模拟器
     */
    public static boolean isSyzsEmu() {
        try {
            String connectionType = DeviceUtils.getSystemProperty("opengl.connection.type", "");
            Logger.debug(TAG, "isSyzsEmu "+connectionType);
            // Any non-empty value counts as a match; the "" default stands for an unset property.
            return !TextUtils.isEmpty(connectionType);
        } catch (Throwable th) {
            Logger.error(TAG, Log.getStackTraceString(th));
            return false;
        }
    }

    /**
     * 判断是否是在使用应用宝模拟器
     *
     * @return 是否是应用宝模拟器
     */
    public static boolean isYybEmu() {
        try {
            String init = DeviceUtils.getSystemProperty("sys.tencent.init", "");
            Logger.debug(TAG, "isYybEmu "+init);
            if (TextUtils.isEmpty(init)) {
                return false;
            }
            // Only the integer 1 is true: "0" gives false, and "yes" throws NumberFormatException,
            // which the catch turns into false.
            return Integer.parseInt(init) == 1;
        } catch (Throwable th) {
            Logger.error(TAG, Log.getStackTraceString(th));
            return false;
        }
    }

    /**
     * The private constructor limits the class to static use.
     */
    private EmulatorUtil(){}
}
