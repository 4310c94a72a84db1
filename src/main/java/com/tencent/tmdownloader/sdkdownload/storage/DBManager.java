/*
 * Stores DownloadTask rows in one SQLite table keyed by client key and URL, opening the database
 * lazily on GlobalUtil's context. saveClientInfo may insert a bare row holding only the key;
 * saveTask fills or replaces it with every column. Every query skips rows whose savePath is still
 * null, so a bare row never becomes a task. Rows read back become new DownloadTask objects, with
 * state and lengths set after construction.
 */
package com.tencent.tmdownloader.sdkdownload.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.sdkdownload.downloadservice.DownloadTask;

import java.util.ArrayList;

/** Keeps the download tasks, with the client key each belongs to, across restarts of the service. */
public class DBManager {

    private static final DBManager sInstance = new DBManager();
    /**
     * Its order matches both the value order in saveTask and the column indexes read in query.
     */
    private static final String COLUMNS = "clientKey, url, savePath, packageName, fileSize, state, receivedLen, totalLen";
    private Context mContext;
    private SQLiteOpenHelper mHelper;

    public static DBManager getInstance() {
        return sInstance;
    }

    /** Records that the client asked for the URL; the task's own columns follow with saveTask. */
    public void saveClientInfo(String clientKey, String url) {
        if (clientKey != null && url != null) {
            // OR IGNORE leaves an existing full row untouched.
            db().execSQL("INSERT OR IGNORE INTO download_task (clientKey, url) VALUES (?, ?)", new Object[]{clientKey, url});
        }
    }

    public void saveTask(DownloadTask task) {
        // OR REPLACE on the primary key overwrites the whole row, so every save writes all
        // columns.
        db().execSQL("INSERT OR REPLACE INTO download_task (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                task.clientKey, task.url, task.savePath, task.packageName, task.fileSize, task.state, task.receivedLen, task.totalLen});
    }

    public void deleteTask(String clientKey, String url) {
        db().execSQL("DELETE FROM download_task WHERE clientKey = ? AND url = ?", new Object[]{clientKey, url});
    }

    public DownloadTask queryTask(String clientKey, String url) {
        ArrayList<DownloadTask> tasks = query("clientKey = ? AND url = ?", clientKey, url);
        // The primary key allows at most one matching row.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public ArrayList<DownloadTask> queryWaitingAndDownloadingTaskList() {
        return query("state = ? OR state = ?", String.valueOf(TMAssistantDownloadConst.DownloadSDKTaskState_WAITING),
                String.valueOf(TMAssistantDownloadConst.DownloadSDKTaskState_DOWNLOADING));
    }

    /** Every task with its columns, or null while no context is set. */
    public Cursor queryDownloadInfo() {
        SQLiteDatabase db = db();
        // The caller owns the returned cursor and must close it.
        return db == null ? null : db.rawQuery("SELECT " + COLUMNS + " FROM download_task WHERE savePath IS NOT NULL", null);
    }

    private ArrayList<DownloadTask> query(String where, String... args) {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        // The where clause is wrapped in parentheses, so "state = ? OR state = ?" becomes
        // "savePath IS NOT NULL AND (state = ? OR state = ?)" rather than loosening the savePath
        // test. The try block closes the cursor.
        try (Cursor c = db().rawQuery("SELECT " + COLUMNS + " FROM download_task WHERE savePath IS NOT NULL AND (" + where + ")", args)) {
            while (c.moveToNext()) {
                // The indexes 0 to 7 follow the order of COLUMNS.
                DownloadTask task = new DownloadTask(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4));
                task.state = c.getInt(5);
                task.receivedLen = c.getLong(6);
                task.totalLen = c.getLong(7);
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** The database of the context GlobalUtil holds, or of the last one it held. */
    private synchronized SQLiteDatabase db() {
        Context context = GlobalUtil.getInstance().getContext();
        // A new helper is made only when the context changes. While GlobalUtil has none, the last
        // helper stays in use; before the first context, mHelper is null.
        if (context != null && context != mContext) {
            mContext = context;
            mHelper = new SQLiteOpenHelper(context, "tmassistant_download.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The composite primary key gives the one-row-per-client-and-URL rule that OR
                    // IGNORE and OR REPLACE rely on.
                    db.execSQL("CREATE TABLE download_task (clientKey TEXT NOT NULL, url TEXT NOT NULL, savePath TEXT, packageName TEXT,"
                            + " fileSize INTEGER, state INTEGER, receivedLen INTEGER, totalLen INTEGER, PRIMARY KEY (clientKey, url))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return mHelper == null ? null : mHelper.getWritableDatabase();
    }
}
