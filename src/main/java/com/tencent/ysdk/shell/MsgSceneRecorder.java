/*
 * Reports one message-box request event per call, with the scene as both the event's label and its
 * only parameter.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each message request by its scene.
 */
public class MsgSceneRecorder {
    public static void record(String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("scene", scene);
        StatReporter.report("YSDK_MsgBox_Request", 0, scene, params, false);
    }
}
