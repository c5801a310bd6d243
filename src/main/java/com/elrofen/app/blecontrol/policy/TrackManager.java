/*
 * Builds a ride track from location fixes. init must run once before getInstance, which otherwise
 * returns null. Each fix passed to addTrackRecord is compared with the last stored fix. A move of
 * at least 10 meters adds to the running distance, updates the TrackBean and appends a TrackRecord
 * to listLog. The first fix also starts the TrackBean with timestamped log and image paths and the
 * car's mileage and power from OkDeviceManagerUtils.
 */
package com.elrofen.app.blecontrol.policy;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.app.blecontrol.util.RecordFileUtils;
import com.elrofen.baseapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackManager {

    private static TrackManager instance;
    //Track Log Pools
    public List<TrackRecord> listLog = new ArrayList<>();

    public  AMapLocation lastMapLocation;
    private TrackBean trackBean = null;
    public int mCurrentMile = 0;

    public TrackBean getCurTrack() {
        return this.trackBean;
    }

    private TrackManager(Context context) {
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (TrackManager.class) {
                if (instance == null) {
                    instance = new TrackManager(context);
                }
            }
        }
    }

    public static TrackManager getInstance() {
        return instance;
    }


    /**
     * 记录定位点，距上次记录点不少于10米时追加轨迹记录
     * @param loc 定位信息
     * @return 集合里的记录是否已达到5条
     */
    public boolean addTrackRecord(final AMapLocation loc) {

        if (trackBean == null) {
            setNewTrackInfo(loc);
        }
        // On the first fix the reference point is the fix itself, so the distance is 0 and nothing
        // is recorded until the device moves.
        if (lastMapLocation == null ) {
            lastMapLocation = loc;
        }
        // calculateLineDistance returns meters as a float, cut here to int, e.g. 12.7 m counts as
        // 12.
        int curDiff  = (int)AMapUtils.calculateLineDistance(new LatLng(lastMapLocation.getLatitude(),lastMapLocation.getLongitude()),new LatLng(loc.getLatitude(),loc.getLongitude()));
        Log.i("距离测算","addTrackRecord:"+curDiff);
        // Fixes closer than 10 m leave lastMapLocation unchanged, so small steps are measured
        // against the same point until one reaches 10 m.
        if (curDiff >= 10) {
            mCurrentMile += curDiff;
            TrackRecord record = makeUpTrackReord(loc);
            trackBean.refreshLocate(
                    record,
                    makeUpStringAddress(loc),
                    mCurrentMile,
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.power);
            listLog.add(record);
            lastMapLocation = loc;
        }

        // This class only appends, so the result stays true once five records exist unless a
        // caller empties listLog.
        return listLog.size() >= 5;
    }

    private String getNewRoutePath() {

        // Names have one-second resolution, so two tracks started in the same second share a path.
        String fileName = DateUtils.getTimeStrByStyle("yyyy-MM-dd-HH-mm-ss") + "-track";
        String routePath = RecordFileUtils.getLogFiles() + fileName;
        routePath = routePath + ".txt";

        return routePath;
    }

    private String getNewRouteImgPath() {
        String fileName = DateUtils.getTimeStrByStyle("yyyy-MM-dd-HH-mm-ss") + "-track";
        String routePath = RecordFileUtils.getImgFiles() + fileName;
        routePath = routePath + ".png";

        return routePath;
    }


    /**
     * 最初记录之初的记载
     *
     * @param loc 定位参数
     */
    public String setNewTrackInfo(AMapLocation loc) {
        String mLogRouteImgPath;
        String mLogRoutePath;
        mLogRoutePath = getNewRoutePath();
        mLogRouteImgPath = getNewRouteImgPath();

        // When loc is null, the generated paths are dropped and trackBean keeps its previous
        // value.
        if (loc == null) return null;

        trackBean = new TrackBean(
                System.currentTimeMillis(),
                makeUpStringAddress(loc),
                makeUpTrackReord(loc),
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.totalMileage,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.power,
                mLogRoutePath,
                mLogRouteImgPath);
        return mLogRoutePath;
    }

    public TrackRecord makeUpTrackReord(AMapLocation loc) {
        TrackRecord trackRecord = new TrackRecord();
        trackRecord.longitude = loc.getLongitude();
        trackRecord.latitude = loc.getLatitude();
        trackRecord.gpsSpeed = loc.getSpeed();
        trackRecord.mBearing = loc.getBearing();
        trackRecord.mTime = loc.getTime();
        return trackRecord;
    }

    public String makeUpStringAddress(AMapLocation loc) {
        StringBuffer buffer  = new StringBuffer();
        // Parts are joined without separators; a null part appends the text null, as StringBuffer
        // does.
        buffer.append(loc.getCity()).append(loc.getDistrict()).append(loc.getStreet()).append(loc.getStreetNum());
        return buffer.toString();
    }




}
