/*
 * Provides one process-wide SQLite helper for the "PhoneUser" database, version 1. It holds the
 * phone_user_info table, keyed by a unique, non-null open_id, with token, expiry, pf and timestamp
 * columns. getInstance builds it lazily from the context SdkContext holds at the first call, so
 * that context must be set first. Any version change, up or down, drops the table and recreates it
 * empty, which loses stored rows.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.SdkContext;

public class PhoneUserDbHelper extends BaseDbHelper {
    private volatile static PhoneUserDbHelper instance;

    private PhoneUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public static PhoneUserDbHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance. The second check inside the lock stops two threads from each creating a
        // helper.
        if (instance == null) {
            synchronized (PhoneUserDbHelper.class) {
                if (instance == null) {
                    instance = new PhoneUserDbHelper(SdkContext.getInstance().getContext(), "PhoneUser", 1);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            StringBuilder sbCreateTable = new StringBuilder();
            // Names are quoted in square brackets, which SQLite accepts. IF NOT EXISTS lets a
            // repeated call pass without error, and update_at fills with the insert time when no
            // value is given.
            sbCreateTable.append("CREATE TABLE IF NOT EXISTS [").append("phone_user_info").append("] (")
                    .append("[").append("open_id").append("] NVARCHAR(128) ").append(" UNIQUE NOT NULL,")
                    .append("[").append("user_id").append("] NVARCHAR(128) ").append(" NULL,")
                    .append("[").append("access_token_expire").append("] REAL ").append(" NULL,")
                    .append("[").append("access_token").append("] VARCHAR(256) ").append(" NULL,")
                    .append("[").append("refresh_token").append("] VARCHAR(256) ").append(" NULL,")
                    .append("[").append("refresh_token_expire").append("] REAL ").append(" NULL,")
                    .append("[").append("pf").append("] NVARCHAR(64) ").append(" NULL,")
                    .append("[").append("pf_key").append("] NVARCHAR(128) ").append(" NULL,")
                    .append("[").append("regc").append("] NVARCHAR(64) ").append(" NULL,")
                    .append("[").append("is_active").append("] BOOLEAN ").append(" NULL,")
                    .append("[").append("create_at").append("] TIMESTAMP ").append(" NULL,")
                    .append("[").append("update_at").append("] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL")
                    .append(")");
            sqLiteDatabase.execSQL(sbCreateTable.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Same drop-and-recreate as onUpgrade; errors here are likewise only printed.
            db.execSQL("DROP TABLE IF EXISTS " + "phone_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "phone_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
