/*
 * Provides one process-wide SQLite helper for the "YSDK_R" database, version 1, with a report_cgi
 * table of an integer _id key plus key, type and blob columns. It follows a lazy singleton
 * pattern, creates the table if absent, and drops and recreates it on any version change, which
 * discards stored rows.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.SdkContext;

public class ReportCgiDbHelper extends BaseDbHelper {
    private volatile static ReportCgiDbHelper instance;

    private ReportCgiDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public static ReportCgiDbHelper getInstance() {
        if (instance == null) {
            // Locks on DbHelperLock.class rather than this class, so creation is serialized with
            // any other code taking that lock.
            synchronized (DbHelperLock.class) {
                if (instance == null) {
                    instance = new ReportCgiDbHelper(SdkContext.getInstance().getContext(), "YSDK_R", 1);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            StringBuilder sbCreateTable = new StringBuilder();
            // _id INTEGER PRIMARY KEY makes _id SQLite's rowid, assigned automatically when an
            // insert omits it.
            sbCreateTable.append("CREATE TABLE IF NOT EXISTS [").append("report_cgi").append("] (").append("[_id] INTEGER PRIMARY KEY,")
                    .append("key").append(" TEXT,").append("type").append(" TEXT,").append("blob BLOB);");
            sqLiteDatabase.execSQL(sbCreateTable.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS report_cgi");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS report_cgi");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
