/*
 * Wraps one writable SQLite database, opened through DBCacheHelper, that holds ride routes and
 * downloaded video file records. Writes are upserts: a query checks whether a matching row exists,
 * then the same where clause drives an update, or an insert runs instead. Route rows are matched
 * on start_time together with a fixed mobile value that every write stores. getTrackInfo turns the
 * route rows read back into TrackBean objects. Video rows are matched on fileKey.
 */
package com.elrofen.app.blecontrol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.downloadlib.policy.db.DownloadDB;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    private Context mContext;
    private SQLiteDatabase db;
    private final String DB_NAME = "appinfo.db";
    private final String TABLE_ROUTE = "routeInfo";
    private final String TABLE_NAME_VIDEO = "videofiles";
    /**
     * Passed to DBCacheHelper. SQLiteOpenHelper compares it with the version stored in the file
     * and calls onUpgrade when the file is older, so adding a table needs both a bump here and a
     * matching step there.
     */
    private final int VERSION = 3;
    private static CacheManager cacheManager;

    public CacheManager(Context c){
        // getWritableDatabase opens or creates the file here, so DBCacheHelper.onCreate or
        // onUpgrade runs during the first construction, on the calling thread.
        DBCacheHelper helper = new DBCacheHelper(c, DB_NAME, null, VERSION);
        db = helper.getWritableDatabase();
        this.mContext = c;
    }

    /**
     * Lazily creates one shared instance under a lock on DownloadDB.class; the Context passed in
     * only matters on the first call.
     */
    public static CacheManager getInstance(Context c){
        if(cacheManager == null){
            synchronized(DownloadDB.class){
                if(cacheManager == null){
                    cacheManager = new CacheManager(c);
                }
            }
        }
        return cacheManager;
    }

    public synchronized void deleteDB(){
        mContext.deleteDatabase(DB_NAME);
    }

    //----------------------------------------------------------------------------------------
    //                                  骑行
    //----------------------------------------------------------------------------------------

    public synchronized void updataRouteInfo(TrackBean trackBean) {
        if(trackBean == null) return;
        ContentValues values = setRouteInfoValue(trackBean);
        // Check then write: the existence query and the update use the same start_time and mobile
        // clause, so an existing route is overwritten column by column and a new one is inserted.
        // The method is synchronized, so two concurrent calls on the same instance cannot
        // interleave these steps.
        if (hasRouteInfo(trackBean)) {
            Log.i("王小明数据库更新","更新数据库");
            db.update(TABLE_ROUTE,values,"start_time = ?and  mobile =?",new String[]{String.valueOf(trackBean.startTime),"13800000000"});
        } else {
            Log.i("王小明数据库插入","插入数据库");
            db.insert(TABLE_ROUTE, null, values);
        }
    }

    /**
     * Every column is written on each upsert. isOver becomes 1 or 0 because SQLite has no boolean
     * type, and mobile is always the fixed value that hasRouteInfo searches for.
     */
    private ContentValues setRouteInfoValue(TrackBean trackBean) {
        ContentValues values = new ContentValues();
        values.put("start_time",trackBean.startTime);
        values.put("end_time",trackBean.endTime);
        values.put("tag_num",trackBean.tagNum);
        values.put("start_mileage",trackBean.startMile);
        values.put("end_mileage",trackBean.endMile);
        values.put("total_mileage",trackBean.mile);
        values.put("ride_time",trackBean.runTime);
        values.put("mobile","13800000000");
        values.put("start_address",trackBean.startAdd);
        values.put("start_locate",trackBean.startLat);
        values.put("end_address",trackBean.endAdd);
        values.put("end_locate",trackBean.endLat);
        values.put("start_electricity",trackBean.startEle);
        values.put("end_electricity",trackBean.endEle);
        values.put("file_path",trackBean.routePath);
        values.put("route_Image_Path",trackBean.routeImagePath);
        values.put("is_over",trackBean.isOver?1:0);
        values.put("url",trackBean.url);
        values.put("img_url",trackBean.imgUrl);

        return values;
    }

    private boolean hasRouteInfo(TrackBean trackBean) {
        Cursor cursor = db.query(TABLE_ROUTE,null,"start_time = ?and  mobile =?",new String[]{String.valueOf(trackBean.startTime),"13800000000"},null,null,null);
        // moveToFirst is true only when at least one row matched.
        boolean hasRouteInfo = cursor.moveToFirst();
        cursor.close();
        return hasRouteInfo;
    }

    public TrackBean readLastRouteInfo(){
        // Picks the newest unfinished route: it takes rows with is_over 0, sorts them by
        // start_time descending and keeps the first row only. It returns null when there is none.
        Cursor cursor = db.query(TABLE_ROUTE,null,"is_over = ?",new String[]{"0"},null,null,"start_time "+"desc",null);
        TrackBean trackBean = null;
        if (cursor.moveToFirst()) {
            trackBean = getTrackInfo(cursor);
        }
        cursor.close();
        return trackBean;
    }

    public TrackBean readUrlRouteInfo(String url){
        // An empty url returns null without querying; a null url throws NullPointerException at
        // equals.
        if(url.equals("")) return null;

        Cursor cursor = db.query(TABLE_ROUTE,null,"url = ?",new String[]{url},null,null,null,null);
        TrackBean trackBean = null;
        if (cursor.moveToFirst()) {
            trackBean = getTrackInfo(cursor);
        }
        cursor.close();
        return trackBean;
    }

    public List<TrackBean> readRouteInfoList(int start,int row){
        // Reads every route, newest start_time first; the result is null rather than an empty list
        // when the table has no rows.
        Cursor cursor = db.query(TABLE_ROUTE, null, null, null, null, null, "start_time "+"desc");
        List<TrackBean> arrayList = null;
        TrackBean trackBean;
        if (cursor.moveToFirst()) {
            arrayList = new ArrayList<>();
            do {
                trackBean = getTrackInfo(cursor);
                arrayList.add(trackBean);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    private TrackBean getTrackInfo(Cursor cursor) {
        // Maps the cursor's current row by column name; the caller must already have positioned
        // the cursor on a row.
        if(cursor == null) return null;

        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        int tagNum = cursor.getInt(cursor.getColumnIndex("tag_num"));
        long startMile = cursor.getLong(cursor.getColumnIndex("start_mileage"));
        long endMile = cursor.getLong(cursor.getColumnIndex("end_mileage"));
        long mileage = cursor.getLong(cursor.getColumnIndex("total_mileage"));
        long runTime = cursor.getLong(cursor.getColumnIndex("ride_time"));
        String startAdd = cursor.getString(cursor.getColumnIndex("start_address"));
        String startLat = cursor.getString(cursor.getColumnIndex("start_locate"));
        String endAdd = cursor.getString(cursor.getColumnIndex("end_address"));
        String endLat = cursor.getString(cursor.getColumnIndex("end_locate"));
        int startEle = cursor.getInt(cursor.getColumnIndex("start_electricity"));
        int endEle = cursor.getInt(cursor.getColumnIndex("end_electricity"));
        String routePath = cursor.getString(cursor.getColumnIndex("file_path"));
        Integer isOver = cursor.getInt(cursor.getColumnIndex("is_over"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
        String routeImagePath = cursor.getString(cursor.getColumnIndex("route_Image_Path"));

        TrackBean trackBean = new TrackBean();
        trackBean.startTime = startTime;
        trackBean.endTime = endTime;
        trackBean.tagNum = tagNum;
        // Mileage columns are read as long and narrowed to int, so a stored value above
        // Integer.MAX_VALUE would wrap.
        trackBean.startMile = (int)startMile;
        trackBean.endMile = (int)endMile;
        trackBean.mile = mileage;
        trackBean.runTime = runTime;
        trackBean.startAdd = startAdd;
        trackBean.startLat = startLat;
        trackBean.endAdd = endAdd;
        trackBean.endLat = endLat;
        trackBean.startEle = startEle;
        trackBean.endEle = endEle;
        trackBean.routePath = routePath;
        // Any nonzero is_over, not only 1, reads back as finished.
        trackBean.isOver = isOver!=0;
        trackBean.url = url;
        trackBean.routeImagePath = routeImagePath;
        trackBean.imgUrl = imgUrl;

        return trackBean;
    }

    public void deleteRouteInfo(long start) {
        // Matches on start_time alone, so every route with that start time is removed whatever its
        // mobile value.
        db.delete(TABLE_ROUTE, "start_time = ?", new String[]{String.valueOf(start)});
    }

    //----------------------------------------------------------------------------------------
    //                                  文件地址
    //----------------------------------------------------------------------------------------

    private boolean hasLoadVideoInfo(VideoFile videoFile) {
        // fileKey is UNIQUE in the videofiles schema, so at most one row can match.
        Cursor cursor = db.query(TABLE_NAME_VIDEO,null,"fileKey = ?",new String[]{videoFile.getFileKey()},null,null,null);
        boolean hasLoadVideoInfo = cursor.moveToFirst();
        cursor.close();
        return hasLoadVideoInfo;
    }

    /**
     * Upsert keyed by fileKey, using the same check-then-write order as updataRouteInfo.
     */
    public void updateLoadFileInfo(VideoFile videoFile) {
        ContentValues values = new ContentValues();
        values.put("loadUrl",videoFile.getLoadUrl());
        values.put("fileKey",videoFile.getFileKey());
        values.put("localUrl",videoFile.getLocalUrl());

        if (hasLoadVideoInfo(videoFile)) {
            db.update(TABLE_NAME_VIDEO,values,"fileKey = ?",new String[]{videoFile.getFileKey()});
        } else {
            db.insert(TABLE_NAME_VIDEO, null, values);
        }
    }

    public VideoFile getLoadFileInfo(String k) {
        Cursor cursor = db.query(TABLE_NAME_VIDEO,null,"fileKey = ?",new String[]{k},null,null,null);
        // Only loadUrl and localUrl are copied into the result; fileKey is not set on the returned
        // object, and null is returned when no row matches.
        VideoFile videoFile = null;
        if (cursor.moveToFirst()) {
            String loadUrl = cursor.getString(cursor.getColumnIndex("loadUrl"));
            String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
            videoFile = new VideoFile();
            videoFile.loadUrl = loadUrl;
            videoFile.localUrl = localUrl;
        }

        cursor.close();
        return videoFile;
    }
}
