/*
 * Each method copies its arguments into a string map and sends it to StatReporter under a fixed
 * event name, with 0 for success and -1 otherwise.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the credit toast's membership results, through StatReporter.
 */
public class MsgReporter {
    public static void report(boolean success, String result, String reason, String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        params.put("reason", reason);
        params.put("scene", scene);
        // result is passed both in the map and as the event's message text.
        StatReporter.report("YSDK_MsgBox_CREDIT", success ? 0 : -1, result, params, false);
    }

    public static void reportMemberQuery(boolean success, int batchlogId, int resultFlag, String info, int open, String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("batchlog_id", String.valueOf(batchlogId));
        params.put("result_flag", String.valueOf(resultFlag));
        params.put("open", String.valueOf(open));
        params.put("scene", scene);
        // info is sent only as message text, not in the map.
        StatReporter.report("YSDK_MsgBox_MEMBER_QUERY", success ? 0 : -1, info, params, false);
    }
}
