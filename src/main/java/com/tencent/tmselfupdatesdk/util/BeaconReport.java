/*
 * Thin wrapper over BeaconReportManager that appends the success flag, as a string, to the event's
 * parameters.
 */
package com.tencent.tmselfupdatesdk.util;

import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;

import java.util.Arrays;

/** The self-update client's events, with their outcome as the last parameter. */
public class BeaconReport {

    public static void report(String event) {
        report(event, true, new String[0]);
    }

    public static void report(String event, boolean success, String[] params) {
        // copyOf grows the array by one. For example, {"a"} with success true becomes {"a",
        // "true"}.
        String[] all = Arrays.copyOf(params, params.length + 1);
        all[params.length] = String.valueOf(success);
        BeaconReportManager.getInstance().report(event, all);
    }
}
