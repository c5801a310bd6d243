/*
 * Checks CacheManager's SQLite storage on the Robolectric application. A ride saved while open is
 * the last route; saved again once over, it updates the same row, leaving no open ride and
 * appearing once in the list and by URL. Video files are found by fileKey, a second save replacing
 * the first's fields. The upgrade test builds a version 2 database with its own tables, then opens
 * it at version 3 and reads which keys remain.
 */
package com.elrofen.app.blecontrol.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.VideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rideIsStoredThenUpdatedInPlace() {
        CacheManager cache = new CacheManager(context);
        TrackBean ride = new TrackBean();
        ride.startTime = 1000;
        ride.startAdd = "Start";
        ride.startEle = 80;
        // Saved before the ride is over, so readLastRouteInfo returns it.
        cache.updataRouteInfo(ride);
        assertEquals("Start", cache.readLastRouteInfo().startAdd);

        ride.endTime = 61000;
        ride.endEle = 65;
        ride.isOver = true;
        ride.url = "http://host/ride.txt";
        // The same object saved again, now over and with a URL; the checks below expect one row,
        // no longer the open one.
        cache.updataRouteInfo(ride);

        assertNull(cache.readLastRouteInfo());
        // One row, not two, shows the second save updated rather than inserted.
        assertEquals(1, cache.readRouteInfoList(0, 10).size());
        TrackBean read = cache.readUrlRouteInfo("http://host/ride.txt");
        // The end fields from the second save, 61000 and 65, are read back by the URL it set.
        assertEquals(61000, read.endTime);
        assertEquals(65, read.endEle);
    }

    @Test
    public void videoFileIsKeptByItsKey() {
        CacheManager cache = new CacheManager(context);
        VideoFile video = new VideoFile();
        video.fileKey = "check.mp4";
        video.loadUrl = "http://host/check.mp4";
        cache.updateLoadFileInfo(video);
        video.localUrl = "/sdcard/check.mp4";
        // The second save under the same key replaces the entry, so its localUrl is read back and
        // an unknown key gives null.
        cache.updateLoadFileInfo(video);

        assertEquals("/sdcard/check.mp4", cache.getLoadFileInfo("check.mp4").localUrl);
        assertNull(cache.getLoadFileInfo("other.mp4"));
    }

    @Test
    public void upgradeDropsKeysTheCacheNoLongerHas() {
        // onCreate is overridden to write a version 2 layout whose test table holds Device_Data
        // and Old_Key.
        DBCacheHelper old = new DBCacheHelper(context, "upgrade.db", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table test (id integer primary key autoincrement, key text, value text, lasttime long)");
                db.execSQL("create table routeInfo (id integer primary key autoincrement, start_time integer)");
                db.execSQL("insert into test (key) values ('Device_Data'), ('Old_Key')");
            }
        };
        // Opening and closing creates the file at version 2 before it is reopened.
        old.getWritableDatabase().close();

        // The same file at version 3 makes SQLiteOpenHelper run onUpgrade from 2 to 3 as it opens.
        SQLiteDatabase db = new DBCacheHelper(context, "upgrade.db", null, 3).getWritableDatabase();
        Cursor cursor = db.rawQuery("select key from test order by key", null);
        StringBuilder keys = new StringBuilder();
        while (cursor.moveToNext()) {
            keys.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        // Old_Key is gone, Device_Data stays and Index_Page and Login_Status are added; sorted by
        // key, each followed by a space, hence the trailing one.
        assertEquals("Device_Data Index_Page Login_Status ", keys.toString());
    }
}
