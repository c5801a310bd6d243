/*
 * Creates car_table the first time the database is opened; the caller passes the database name,
 * cursor factory and version.
 */
package com.elrofen.app.blecontrol.police.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {

    /**
     * Every column but _id is VARCHAR(50), but SQLite does not enforce that length.
     */
    private static final String TABLE_CAR = "create table car_table ( _id integer primary key autoincrement,name VARCHAR(50),mac VARCHAR(50),state VARCHAR(50),time VARCHAR(50),pwd VARCHAR(50));";

    public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CAR);
    }

    /**
     * Does nothing on a version change, so raising the version leaves the existing table and its
     * rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
