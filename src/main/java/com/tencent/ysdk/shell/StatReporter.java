/*
 * Queues analytics events in a local SQLite table and sends them to the backend in batches. report
 * builds one record from ReportParams (device, login, event and plugin fields) and stores it as a
 * UTF-8 JSON blob. For a real-time event it then calls flush, which reads up to BATCH of the
 * oldest rows on a TaskExecutor thread, posts them to /report, and deletes them only when ret is
 * 0. The sending and pending flags, guarded by the class lock, keep one send out at a time and
 * start one more when it ends if another was asked for.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event reports: each event, with ReportParams' fields, is kept in ReportCgiDbHelper's
 * table until the backend's report route has taken it. Real-time events go out at once; the others
 * with the next real-time one or at the next start.
 */
public class StatReporter {
    /**
     * Each send takes at most 50 rows; with 120 kept, one flush sends 50 and the other 70 wait for
     * later flushes.
     */
    private static final int BATCH = 50;
    /**
     * True while a send is out; read and written only under the class lock.
     */
    private static boolean sending;
    /** Set when events came while a send was out; they go when it is done. */
    private static boolean pending;
    /** Set while this thread builds a report, so a failing report does not report itself. */
    private static final ThreadLocal<Boolean> building = new ThreadLocal<>();

    /** Reports the event for the current login, with the next send. */
    public static void report(String event, int ret, String msg, Map params) {
        report(event, ret, msg, params, false);
    }

    /** Reports the event for the current login. */
    public static void report(String event, int ret, String msg, Map params, boolean realTime) {
        UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        report(event, ret, msg, login.platform, login.open_id, params, System.currentTimeMillis(), realTime);
    }

    public static void report(String event, int ret, String msg, int platform, String openId, Map params,
                              long timestamp, boolean realTime) {
        // A nested call on the same thread is logged and dropped rather than stored.
        if (building.get() != null) {
            Logger.error("YSDK_REPORT", "event " + event + " raised while building a report");
            return;
        }
        building.set(Boolean.TRUE);
        try {
            // The caller's map is copied, so the plugin fields added next never change it; null
            // params give only the plugin fields.
            Map extra = new HashMap();
            if (params != null) {
                extra.putAll(params);
            }
            ReportParams.addPluginParams(extra);
            Map record = new HashMap();
            ReportParams.addDeviceParams(record);
            ReportParams.addLoginParams(record, openId, platform);
            ReportParams.addEventParams(record, event, timestamp, ret, msg, platform, extra);
            ReportParams.buildReportParams(record);
            ContentValues values = new ContentValues();
            values.put("key", event);
            values.put("type", realTime ? "realtime" : "batch");
            // Stored as JSON text in UTF-8, so flush can rebuild the JSONObject from the blob.
            values.put("blob", new JSONObject(record).toString().getBytes(StandardCharsets.UTF_8));
            ReportCgiDbHelper.getInstance().getWritableDatabase().insert("report_cgi", null, values);
            Logger.debug("YSDK_REPORT", "event " + event + " kept");
        } catch (Exception e) {
            Logger.error("YSDK_REPORT", "event " + event + " not kept: " + e);
            return;
        } finally {
            // Cleared in finally, so a failed build does not block this thread's later reports.
            building.remove();
        }
        // The flush runs after the guard is cleared, so its own work is not taken for a nested
        // report.
        if (realTime) {
            flush();
        }
    }

    /** The key a message's report is about: its url, message id and business id. */
    public static String buildKey(String url, String messageId, String businessId) {
        // Joins the three with "|": url "u", id "7" and business "2" give "u|7|2", and a null part
        // shows as "null".
        return url + "|" + messageId + "|" + businessId;
    }

    /** What came of the thing at the key, from a source of the given type. */
    public static void reportResult(String key, int result, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // The key travels as msg and the result as ret; the event waits for the next send.
        report("YSDK_MsgBox_RESULT", result, key, params, false);
    }

    /** How long the thing at the key took to load, in milliseconds. */
    public static void reportCost(long millis, String key, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("cost", String.valueOf(millis));
        report("YSDK_MsgBox_COST", 0, key, params, false);
    }

    /** Sends the kept events to the backend; those it takes leave the table. */
    public static void flush() {
        // Only one send runs at a time: a flush during a send only marks pending, and done starts
        // one more when the send ends.
        synchronized (StatReporter.class) {
            if (sending) {
                pending = true;
                return;
            }
            sending = true;
            pending = false;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONArray events = new JSONArray();
                long lastId = -1;
                try (Cursor cursor = ReportCgiDbHelper.getInstance().getReadableDatabase().query("report_cgi",
                        new String[]{"_id", "blob"}, null, null, null, null, "_id", String.valueOf(BATCH))) {
                    while (cursor.moveToNext()) {
                        lastId = cursor.getLong(0);
                        events.put(new JSONObject(new String(cursor.getBlob(1), StandardCharsets.UTF_8)));
                    }
                } catch (Exception e) {
                    Logger.error("YSDK_REPORT", "read events: " + e);
                }
                // -1 means no row was read, because the table is empty or the read failed before
                // the first row, so nothing is sent.
                if (lastId < 0) {
                    done();
                    return;
                }
                // Rows inserted while the request is out get larger _ids, so deleting up to this
                // id removes only what was sent: after sending ids 1 to 50, only _id <= 50 goes,
                // even if 51 has arrived.
                final long sentUpTo = lastId;
                JSONObject body;
                try {
                    body = new JSONObject().put("events", events);
                } catch (Exception e) {
                    done();
                    return;
                }
                RequestDispatcher.getInstance().dispatch(new JsonRequest("/report", body, new ResponseCallback<JsonRequest.Response>() {
                    @Override
                    public void onResponse(JsonRequest.Response response) {
                        // On any other ret the rows stay in the table and go with a later flush.
                        if (response.ret == 0) {
                            SQLiteDatabase db = ReportCgiDbHelper.getInstance().getWritableDatabase();
                            db.delete("report_cgi", "_id <= ?", new String[]{String.valueOf(sentUpTo)});
                        }
                        done();
                    }
                }));
            }
        });
    }

    /**
     * Ends a send: clears sending, and if a flush came meanwhile, starts another outside the lock
     * so that flush can take the lock again.
     */
    private static void done() {
        boolean again;
        synchronized (StatReporter.class) {
            sending = false;
            again = pending;
        }
        if (again) {
            flush();
        }
    }
}
