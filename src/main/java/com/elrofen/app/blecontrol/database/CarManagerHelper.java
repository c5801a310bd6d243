/*
 * Creates the car_bean table the first time the database file is opened; CarManagerControlDB
 * supplies the file name and version.
 */
package com.elrofen.app.blecontrol.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarManagerHelper extends SQLiteOpenHelper {
    //车辆表
    private final String CREATE_CAR_INFOMATION = "create table car_bean"
            + "("
            + "_id integer primary key autoincrement,"
            + "type text,"
            + "address text,"
            + "sn text,"
            + "passWord text,"
            +"name text,"
            +"userName text"  //用户名称
            + ");";

    public CarManagerHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CAR_INFOMATION);
    }

    /**
     * Empty, so raising the version leaves the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
