/*
 * Opens a new session on each start. The id saved by the previous start becomes lastSessionId, a
 * fresh id and start time are set, and the fresh id is saved for the next start. The getters
 * answer "" until startSession runs.
 */
package com.tencent.ysdk.shell.framework;

import com.tencent.ysdk.shell.KeyValueStore;

import java.util.UUID;

/**
 * The SDK's sessions: each start opens one; the one before is kept across starts.
 */
public class SessionManager {
    private static final String KEY_LAST_SESSION = "ysdk_last_session_id";
    private static String sessionId = "";
    private static String sessionStartTime = "";
    private static String lastSessionId = "";

    public static synchronized void startSession() {
        // Read before the put below, which overwrites the same key.
        lastSessionId = String.valueOf(KeyValueStore.get(KEY_LAST_SESSION, ""));
        // A random UUID without dashes: 32 hex characters.
        sessionId = UUID.randomUUID().toString().replace("-", "");
        sessionStartTime = String.valueOf(System.currentTimeMillis());
        KeyValueStore.put(KEY_LAST_SESSION, sessionId);
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getSessionStartTime() {
        return sessionStartTime;
    }

    /** Whether one of the app's activities is in front. */
    public static boolean isForeground() {
        return SdkContext.getInstance().isForeground();
    }

    public static String getLastSessionId() {
        return lastSessionId;
    }
}
