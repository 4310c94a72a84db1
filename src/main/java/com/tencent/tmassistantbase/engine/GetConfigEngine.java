/*
 * One shared instance. sendRequest only writes an info line to the log: it sends nothing and
 * changes no state, so calling it any number of times has no effect beyond the log.
 */
package com.tencent.tmassistantbase.engine;

import com.tencent.tmassistantbase.util.TMLog;

/**
 * Asks for the download service's remote config when the service starts. No file names a config
 * server or reads a config, so there is no one to ask: sendRequest says so in the log.
 */
public class GetConfigEngine {

    private static final GetConfigEngine sInstance = new GetConfigEngine();

    public static GetConfigEngine getInstance() {
        return sInstance;
    }

    public void sendRequest() {
        TMLog.i("GetConfigEngine", "no config server is set; the service runs on its defaults");
    }
}
