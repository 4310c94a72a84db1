/*
 * A single instance turns phone login events into UserLoginRet notices for the game's listener and
 * keeps granted logins in a local table. login hands the internal listener to the strategy, and
 * every outcome then arrives through that listener, which saves a success before passing it on.
 * Local and auto logins read back the newest row rather than going through the strategy.
 * setUserListener must be called before any login, because every path notifies the listener
 * directly.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The phone login: one-click where the device can have it, else the SMS code (PhoneLoginStrategy).
 * The granted login is kept in PhoneUserDbHelper's table, the newest record first, and told to
 * the listener: ret 0 and flag 0, or ret 1 with 9001 when the player cancelled, 104009 when there
 * is no usable record, or the failure's code.
 */
public class PhoneLoginManager {
    private static final PhoneLoginManager instance = new PhoneLoginManager();
    private static final String TABLE = "phone_user_info";
    private final LoginStrategy strategy = new PhoneLoginStrategy();
    private UserListener listener;

    /**
     * Loading and finish events carry no result, so only cancel, error and auth result reach the
     * game.
     */
    private final PhoneLoginListener loginListener = new PhoneLoginListener() {
        @Override
        public void onShowLoading() {
        }

        @Override
        public void onCancel() {
            // A cancel becomes ret 1, flag 9001.
            notifyFail(9001, "phone login cancelled");
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onHideLoading() {
        }

        @Override
        public void onError(int ret, int flag, String msg) {
            // The step's flag becomes the login flag; its ret is dropped, because notifyFail
            // always sets ret 1.
            notifyFail(flag, msg);
        }

        @Override
        public void onAuthResult(AuthResult result) {
            if (result.ret != 0) {
                // A refused auth puts the backend's ret into the flag; for example, ret 5 becomes
                // ret 1, flag 5.
                notifyFail(result.ret, result.msg);
                return;
            }
            PhoneUserLoginRet ret = result.loginRet;
            // Both stamps get the same current time, so a record just granted sorts newest by
            // update_at.
            ret.create_timestamp = ret.update_timestamp = System.currentTimeMillis();
            // The record is saved before the listener is told, so a listener that reads the local
            // record already sees this login.
            saveRecord(ret);
            listener.OnLoginNotify(ret);
        }
    };

    public static PhoneLoginManager getInstance() {
        return instance;
    }

    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    /** The newest record; ret 1, flag 104009 when there is none or it has expired. */
    public UserLoginRet getLocalLoginRet() {
        PhoneUserLoginRet ret = readRecord();
        // When isCertificateExpired is true, the record is still returned with its fields intact,
        // but marked ret 1, flag 104009 so that callers treat it as a failure.
        if (ret.isCertificateExpired()) {
            ret.ret = 1;
            ret.flag = 104009;
        }
        return ret;
    }

    public void login() {
        // The strategy's code only goes to the log; the login's outcome arrives later through
        // loginListener.
        LoginStrategy.Result result = strategy.pickAndLogin(loginListener);
        Logger.info("YSDK.Phone", "phone login way " + result.getCode());
    }

    /** The newest record's login, as a local (1) or auto (2) login. */
    public void loginWithLocalRecord(boolean isAuto) {
        UserLoginRet ret = getLocalLoginRet();
        // The record is passed on even when getLocalLoginRet marked it as failed, so the listener
        // must check ret.
        ret.setLoginType(isAuto ? 2 : 1);
        listener.OnLoginNotify(ret);
    }

    public void logout() {
        // With no where clause, every stored record is deleted, and a later local login finds
        // none.
        PhoneUserDbHelper.getInstance().getWritableDatabase().delete(TABLE, null, null);
    }

    private void notifyFail(int flag, String msg) {
        UserLoginRet ret = new PhoneUserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = msg;
        listener.OnLoginNotify(ret);
    }

    private static void saveRecord(PhoneUserLoginRet ret) {
        ContentValues values = new ContentValues();
        values.put("open_id", ret.open_id);
        values.put("access_token", ret.getAccessToken());
        values.put("access_token_expire", ret.getAccessTokenExpiration());
        values.put("refresh_token", ret.getRefreshToken());
        values.put("refresh_token_expire", ret.getRefreshTokenExpiration());
        values.put("pf", ret.pf);
        values.put("pf_key", ret.pf_key);
        values.put("regc", ret.getRegChannel());
        values.put("create_at", ret.create_timestamp);
        values.put("update_at", ret.update_timestamp);
        // On a conflict with an existing row, the old row is replaced instead of the insert
        // failing.
        PhoneUserDbHelper.getInstance().getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The newest record; an empty one when there is none. */
    private static PhoneUserLoginRet readRecord() {
        PhoneUserLoginRet ret = new PhoneUserLoginRet();
        // Ordered by update_at descending with a limit of 1, so only the most recently updated row
        // is read; try-with-resources closes the cursor.
        try (Cursor c = PhoneUserDbHelper.getInstance().getReadableDatabase().query(TABLE, null, null, null, null, null, "update_at DESC", "1")) {
            // An empty table leaves every field of the new record at its default.
            if (c.moveToFirst()) {
                ret.open_id = c.getString(c.getColumnIndexOrThrow("open_id"));
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
                ret.token.add(AuthResult.token(7, c.getString(c.getColumnIndexOrThrow("access_token")), c.getLong(c.getColumnIndexOrThrow("access_token_expire"))));
                ret.token.add(AuthResult.token(8, c.getString(c.getColumnIndexOrThrow("refresh_token")), c.getLong(c.getColumnIndexOrThrow("refresh_token_expire"))));
                ret.pf = c.getString(c.getColumnIndexOrThrow("pf"));
                ret.pf_key = c.getString(c.getColumnIndexOrThrow("pf_key"));
                ret.setRegChannel(c.getString(c.getColumnIndexOrThrow("regc")));
                ret.create_timestamp = c.getLong(c.getColumnIndexOrThrow("create_at"));
                ret.update_timestamp = c.getLong(c.getColumnIndexOrThrow("update_at"));
            }
        }
        return ret;
    }
}
