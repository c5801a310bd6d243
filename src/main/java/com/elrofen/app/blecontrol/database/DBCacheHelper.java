/*
 * Creates and upgrades the schema of the app database: the test cache table, the routeInfo table
 * and the videofiles table. Both onCreate and onUpgrade finish by syncing test rows with the field
 * names declared on HistoryCache, so that table follows the class's current keys.
 */
package com.elrofen.app.blecontrol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBCacheHelper extends SQLiteOpenHelper {
    private final String CREATE_LOAD_VIDEO = "create table videofiles(" + "_id integer primary key autoincrement,"
            + "loadUrl text,"
            + "fileKey text UNIQUE ,"
            + "localUrl text)";

    private static final String CREATE_TABLE_ROUTE_INFO = "create table routeInfo (" + "id integer primary key autoincrement,"
            + "mobile integer," //手机
            + "start_time integer," //开始时间
            + "end_time integer," //结束时间
            + "tag_num integer," //标记数量
            + "start_mileage integer," //起始里程
            + "end_mileage integer," //结束里程
            + "total_mileage integer," //骑行里程
            + "ride_time integer," //骑行时间
            + "start_address text," //开始地址
            + "start_locate text," //开始经纬度
            + "end_address text," //结束地址
            + "end_locate text," //结束经纬度
            + "start_electricity integer," //开始电量
            + "end_electricity integer," //结束电量
            + "file_path text," //轨迹地址
            + "route_Image_Path text,"
            + "is_over integer," // 是否结束
            + "img_url text,"
            + "url text)";

    /**
     * Columns match CacheEntity's fields. updatetable reads key back by index 1, so column order
     * matters.
     */
    private static final String CREATE_CacheTABLE = "create table test (" +
            "id integer primary key autoincrement, " +
            "key text, " +
            "value text, " +
            "lasttime long)";


    public DBCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CacheTABLE);
        db.execSQL(CREATE_TABLE_ROUTE_INFO);
        db.execSQL(CREATE_LOAD_VIDEO);
        updatetable(db,HistoryCache.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 创建旧版本中尚不存在的表
        if(oldVersion < 2){
            db.execSQL(CREATE_TABLE_ROUTE_INFO);
        }
        // Upgrade steps are cumulative: from version 1 both tables are created, from version 2
        // only videofiles.
        if(oldVersion < 3){
            db.execSQL(CREATE_LOAD_VIDEO);
        }
        // Runs on every version bump, so fields added to or removed from HistoryCache reach the
        // test table at the next upgrade.
        updatetable(db,HistoryCache.class);
    }


    /**
     * Syncs "test" rows with the declared field names of the given class. Names that match a row
     * are kept, rows of names the class no longer has are deleted, and names with no row get a new
     * row stamped with the current time.
     */
    private void updatetable(SQLiteDatabase db, Class table){
        List<String> arrayList = new ArrayList<>();
        //对表的反射
        Field[] fields = table.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // Field names, not the constant values, become the keys.
            arrayList.add(field.getName());
        }
        Cursor cursor = db.rawQuery("select * from test", null);
        while (cursor.moveToNext()) {
            boolean flag = false;
            // Index 1 is key, because select * returns the columns in creation order with id at 0.
            String key = cursor.getString(1);
            for (String fieldName : arrayList) {
                if (fieldName.equals(key)) {
                    flag = true;
                    // Removing from the list being iterated works only because break follows at
                    // once; what remains afterwards are names that have no row yet.
                    arrayList.remove(fieldName);
                    break;
                }
            }
            if (!flag) {
                db.delete("test", "key=?", new String[]{key});
            }

        }
        cursor.close();
        for (String str : arrayList) {
            ContentValues values = new ContentValues();
            values.put("key", str);
            // value is not set, so new rows hold NULL there.
            values.put("lasttime", System.currentTimeMillis());
            db.insert("test", null, values);
        }
    }
}
