/*
 * Keeps one row of progress per download URL in SQLite, so DownloadServer's tasks can read back
 * how many bytes are already on disk and resume from there. There is one shared instance, built on
 * the application context. save, get and delete are synchronized on that instance, so tasks on
 * different threads take turns.
 */
package com.elrofen.downloadlib.policy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrofen.downloadlib.bean.FileInfo;

/**
 * Remembers unfinished downloads (download.db), so a stopped or failed one resumes where it
 * left off.
 */
public class DownloadDB extends SQLiteOpenHelper {

    private static final String TABLE = "downloads";
    private static DownloadDB instance;

    private DownloadDB(Context context) {
        super(context, "download.db", null, 1);
    }

    public static synchronized DownloadDB getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the shared instance does not keep the first
            // caller's Activity alive.
            instance = new DownloadDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (url text primary key, local_path text, size integer, finished integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("local_path", info.localPath);
        values.put("size", info.size);
        values.put("finished", info.finished);
        // url is the primary key, so a second save for the same url replaces the earlier row,
        // including its local_path, instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored state of a download to this path, or null.
     */
    public synchronized FileInfo get(String url, String localPath) {
        // Both url and path must match. If the row for this url names another path, the result is
        // null and that download starts from byte 0.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "url = ? and local_path = ?",
                new String[]{url, localPath}, null, null, null);
        FileInfo info = null;
        if (cursor.moveToFirst()) {
            info = new FileInfo();
            info.url = url;
            info.localPath = localPath;
            info.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
            info.finished = cursor.getLong(cursor.getColumnIndexOrThrow("finished"));
        }
        cursor.close();
        return info;
    }

    /**
     * Removes the row by url alone, whatever path it names.
     */
    public synchronized void delete(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }
}
