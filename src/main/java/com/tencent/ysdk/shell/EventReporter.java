/*
 * Each public method sends one message-box tip event carrying the message id and business id.
 * Close and duration events add one numeric value, stored as a string. All events go with ret 0,
 * an empty message, and not in real time.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what became of a message's tips bubble, through StatReporter.
 */
public class EventReporter {
    private static void report(String event, String messageId, String businessId, String key, int value) {
        Map<String, String> params = new HashMap<>();
        params.put("msg_id", messageId);
        params.put("business_id", businessId);
        // A null key means the event has no extra field, and value is ignored.
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
        StatReporter.report(event, 0, "", params, false);
    }

    public static void reportTipsShow(String messageId, String businessId) {
        report("YSDK_MsgBox_TIP_SHOW", messageId, businessId, null, 0);
    }

    /** Closed by the player (1) or by its timer (2). */
    public static void reportTipsClose(String messageId, String businessId, int closeType) {
        // Example: a close by the timer sends close_type "2".
        report("YSDK_MsgBox_TIP_CLOSE", messageId, businessId, "close_type", closeType);
    }

    public static void reportTipsCheck(String messageId, String businessId) {
        report("YSDK_MsgBox_TIP_CHECK", messageId, businessId, null, 0);
    }

    public static void reportTipsDuration(String messageId, String businessId, int millis) {
        // The duration is in milliseconds; 3500 is sent as "3500".
        report("YSDK_MsgBox_TIP_DURATION", messageId, businessId, "duration", millis);
    }
}
