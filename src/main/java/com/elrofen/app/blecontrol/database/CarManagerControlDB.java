/*
 * Stores one bound-vehicle record per user name in a local SQLite table and reads it back.
 * getInstance lazily creates a single shared object whose constructor opens the database through
 * CarManagerHelper. hasCarInfo, updateCarInfo and getCarInformation then all use that one handle,
 * with rows keyed by the userName column. updateCarInfo calls hasCarInfo first, so an existing
 * user's row is updated instead of a second row being inserted.
 */
package com.elrofen.app.blecontrol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrofen.app.blecontrol.bean.BlueCarBean;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.downloadlib.policy.db.DownloadDB;

public class CarManagerControlDB {
    //数据库名称
    private final String DB_NAME = "car.db";
    //表名
    private final String TABLE_NAME = "car_bean";
    //版本
    private final int VERSION = 1;
    /**
     * Opened once in the constructor and shared by every query. getReadableDatabase normally
     * returns the same writable handle as getWritableDatabase, and the insert and update calls
     * here rely on that.
     */
    private SQLiteDatabase db;

    private static CarManagerControlDB managerControlDB;

    public CarManagerControlDB(Context context) {
        CarManagerHelper helper = new CarManagerHelper(context, DB_NAME, null, VERSION);
        db = helper.getReadableDatabase();
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from both constructing it.
     * Only the context passed on the first call is used.
     */
    public static CarManagerControlDB getInstance(Context context) {
        if (managerControlDB == null) {
            synchronized (DownloadDB.class) {
                if (managerControlDB == null) {
                    managerControlDB = new CarManagerControlDB(context);
                }
            }
        }
        return managerControlDB;
    }

    /**
     * 检测是否有绑定车辆信息
     */
    public boolean hasCarInfo(String user_name) {
        Cursor cursor = db.query(TABLE_NAME, null
                , "userName = ?", new String[]{user_name}, null, null, null);
        // moveToFirst is true only when at least one row matches, so the cursor can be closed
        // before returning just that answer.
        boolean hasCar = cursor.moveToFirst();
        cursor.close();
        return hasCar;
    }

    /**
     * 更新车辆信息
     */
    public void updateCarInfo(BlueCarBean si_bean, String user_name) {
        ContentValues values = new ContentValues();
        values.put("type", si_bean.getType());
        values.put("address", si_bean.getAddress());
        values.put("sn", si_bean.getSn());
        values.put("name", si_bean.getName());
        values.put("userName", user_name);
        values.put("passWord", BLEConfig.PWD);
        // Upsert keyed by user name: an existing row is overwritten in place, otherwise a new row
        // is inserted. The passWord column always takes BLEConfig.PWD, not a value from the bean.
        if (hasCarInfo(user_name)) {
            db.update(TABLE_NAME, values
                    , "userName = ?", new String[]{user_name});
        }else {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public BlueCarBean getCarInformation(String userName) {
        BlueCarBean car_bean = null;
        Cursor cursor = db.query(TABLE_NAME, null, "userName= ?",
                new String[]{userName}, null, null, null);
        // Only the first matching row is read. With no match the method returns null, so callers
        // must check for it.
        if (cursor.moveToFirst()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String sn = cursor.getString(cursor.getColumnIndex("sn"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String passWord = cursor.getString(cursor.getColumnIndex("passWord"));
            car_bean = new BlueCarBean();
            car_bean.setSn(sn);
            car_bean.setName(name);
            car_bean.setAddress(address);
            car_bean.setType(type);
            car_bean.setPassWord(passWord);
        }
        cursor.close();
        return car_bean;
    }
}
