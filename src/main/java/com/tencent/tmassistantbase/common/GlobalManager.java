/*
 * One process-wide instance holds the logging switch and the debug server type, which the facade
 * sets through switchLog and setServerTypeDebugMode. Both fields are volatile, so a write on one
 * thread is seen on others. Logging starts on.
 */
package com.tencent.tmassistantbase.common;

/** The client's switches as the facade sets them: logging and the server type (0 formal). */
public class GlobalManager {
    private static final GlobalManager sInstance = new GlobalManager();
    private volatile boolean mLogEnabled = true;
    private volatile int mServerType;

    public static GlobalManager self() {
        return sInstance;
    }

    public void switchLog(boolean enable) {
        mLogEnabled = enable;
    }

    public void setServerTypeDebugMode(int type) {
        mServerType = type;
    }
}
