/*
 * Sends every pop-window event with the same three parameters that identify the pop: its message
 * id, config id and type, with the numbers written as decimal text.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the player does with the pay pop window, through StatReporter.
 */
public class PayReporter {
    private static void report(String event, PayPopParams params) {
        Map<String, String> map = new HashMap<>();
        map.put("msg_id", params.getMessageId());
        map.put("popup_conf_id", String.valueOf(params.getPopupConfId()));
        map.put("popup_type", String.valueOf(params.getType()));
        // Every event carries 0 and an empty label, so only the event name tells the events apart.
        StatReporter.report(event, 0, "", map, false);
    }

    public static void reportShow(PayPopParams params) {
        report("YSDK_PAY_POP_SHOW", params);
    }

    public static void reportButtonShow(PayPopParams params) {
        report("YSDK_PAY_POP_BUTTON_SHOW", params);
    }

    public static void reportCloseClick(PayPopParams params) {
        report("YSDK_PAY_POP_CLOSE_CLICK", params);
    }

    public static void reportConfirmClick(PayPopParams params) {
        report("YSDK_PAY_POP_CONFIRM_CLICK", params);
    }
}
