/*
 * Reads and writes WX login records in one SQLite table through static methods synchronized on the
 * class, so calls from different threads run one at a time. saveLoginRet inserts or updates by
 * open id and stamps update_at, which readLastLoginRet sorts on to find the latest row.
 * savePersonInfo and getPersonInfo attach a profile to an existing row, and deleteAll empties the
 * table.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

/**
 * The WX login records in WxUserDatabase's wx_user_info, one row a user by open id; the last
 * record is the row saved last.
 */
public class LoginRecordDb {
    private static final String TABLE = "wx_user_info";

    /** The record saved last; an empty one, with no tokens, when none is kept. */
    public static synchronized WXLoginRet readLastLoginRet() {
        WXLoginRet ret = new WXLoginRet();
        // Sorting by update_at descending with limit 1 picks the row saved last;
        // try-with-resources closes the cursor on every path.
        try (Cursor c = WxUserDatabase.getInstance().getReadableDatabase().query(TABLE, null, null, null, null, null,
                "update_at DESC", "1")) {
            if (c.moveToFirst()) {
                ret.open_id = text(c, "open_id");
                ret.accessToken = text(c, "access_token");
                // Numeric columns are read directly, while text columns go through text(), so a
                // null text column becomes an empty string.
                ret.atkExpire = c.getLong(c.getColumnIndexOrThrow("access_token_expire"));
                ret.refreshToken = text(c, "refresh_token");
                ret.rtkExpire = c.getLong(c.getColumnIndexOrThrow("refresh_token_expire"));
                ret.pf = text(c, "pf");
                ret.pf_key = text(c, "pf_key");
                ret.setRegChannel(text(c, "regc"));
                ret.nickName = text(c, "nickname");
                ret.create_timestamp = c.getLong(c.getColumnIndexOrThrow("create_at"));
                ret.update_timestamp = c.getLong(c.getColumnIndexOrThrow("update_at"));
            }
        }
        return ret;
    }

    /** Keeps the record as the user's row, made the last one. */
    public static synchronized void saveLoginRet(WXLoginRet ret) {
        // One time value stamps update_at and, for a new row, create_at, so a first save has equal
        // values.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("open_id", ret.open_id);
        values.put("access_token", ret.accessToken);
        values.put("access_token_expire", ret.atkExpire);
        values.put("refresh_token", ret.refreshToken);
        values.put("refresh_token_expire", ret.rtkExpire);
        values.put("pf", ret.pf);
        values.put("pf_key", ret.pf_key);
        values.put("regc", ret.getRegChannel());
        values.put("nickname", ret.nickName);
        values.put("update_at", now);
        SQLiteDatabase db = WxUserDatabase.getInstance().getWritableDatabase();
        // Updates by open id first and inserts only when no row matched, so create_at keeps the
        // first save's time. Example: saving user A twice leaves one row whose update_at moves to
        // the second save.
        if (db.update(TABLE, values, "open_id = ?", new String[]{ret.open_id}) == 0) {
            values.put("create_at", now);
            db.insert(TABLE, null, values);
        }
    }

    /** Drops every record; answers how many there were. */
    public static synchronized int deleteAll() {
        // A null where clause deletes every row, and the count deleted is answered.
        return WxUserDatabase.getInstance().getWritableDatabase().delete(TABLE, null, null);
    }

    /** Keeps the profile the backend gave with the user's record, for when the backend can't be asked. */
    public static synchronized void savePersonInfo(AvatarPersonInfo info) {
        ContentValues values = new ContentValues();
        values.put("nickname", info.nickName);
        values.put("pictureUrl", info.avatarUrl);
        // Only updates, so for an open id with no row nothing is written.
        WxUserDatabase.getInstance().getWritableDatabase().update(TABLE, values, "open_id = ?", new String[]{info.openId});
    }

    /** The user's profile as last kept with the record; null when no record is kept for the user. */
    public static synchronized PersonInfo getPersonInfo(String openId) {
        try (Cursor c = WxUserDatabase.getInstance().getReadableDatabase().query(TABLE,
                new String[]{"open_id", "nickname", "pictureUrl"}, "open_id = ?", new String[]{openId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            AvatarPersonInfo info = new AvatarPersonInfo();
            info.openId = text(c, "open_id");
            info.nickName = text(c, "nickname");
            // Index 2 is pictureUrl in the projection above; a null picture leaves the avatar
            // unset while the nickname still comes back.
            if (!c.isNull(2)) {
                info.setAvatar(ePlatform.WX, c.getString(2));
            }
            return info;
        }
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws when the column is missing from the cursor.
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
