/*
 * Lazily creates one SQLite helper for the "WXUser" database at version 4, holding a single
 * wx_user_info table of WeChat tokens and profile fields. Upgrade and downgrade both drop the
 * table and recreate it, so any version change discards all stored rows.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.SdkContext;

public class WxUserDatabase extends BaseDbHelper {
    
    /**
     * volatile makes the double-checked locking in getInstance correct, so other threads never see
     * a partly built instance.
     */
    private static volatile WxUserDatabase instance;

    private WxUserDatabase(Context context, String databaseName, int version) {
        super(context, databaseName, version);
    }

    public static WxUserDatabase getInstance() {
        if (instance == null) {
            synchronized (WxUserDatabase.class) {
                if (instance == null) {
                    // Built from whatever context SdkContext holds on the first call; every later
                    // call reuses that instance.
                    instance = new WxUserDatabase(SdkContext.getInstance().getContext(), "WXUser", 4);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL, so a second row with the same open_id fails to insert.
            // update_at defaults to the current timestamp.
            String sql = "CREATE TABLE IF NOT EXISTS [wx_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[user_id] NVARCHAR(128)  NULL,[access_token_expire] REAL  NULL,[access_token] VARCHAR(256)  NULL,[refresh_token] VARCHAR(256)  NULL,[refresh_token_expire] REAL  NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[nickname] NVARCHAR(64)  NULL,[age] INTEGER  NULL,[pictureUrl] VARCHAR(256)  NULL,[gender] INTEGER DEFAULT '''-1''' NULL,[country] NVARCHAR(64)  NULL,[province] NVARCHAR(64)  NULL,[city] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";
            db.execSQL(sql);
        } catch (Exception e) {
            // Errors are printed and swallowed, so a failed create leaves the table missing
            // without telling the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            String sql = "DROP TABLE IF EXISTS wx_user_info";
            db.execSQL(sql);
            // Recreating the table right after the drop leaves the database with an empty
            // wx_user_info in the current schema.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            String sql = "DROP TABLE IF EXISTS wx_user_info";
            db.execSQL(sql);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
