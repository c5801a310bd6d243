/*
 * Holds one point of a recorded track: latitude, longitude, GPS speed, bearing and time.
 */
package com.elrofen.app.blecontrol.bean.track;

/**
 * 轨迹记录数据结构
 * */
public class TrackRecord {
    public TrackRecord() {
    }
    public TrackRecord(Double latitude, Double longitude, float speed, float bearing, Long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.gpsSpeed = speed;
        this.mBearing = bearing;
        this.mTime = time;
    }
    public Double latitude;    //纬度
    public Double longitude;   //经度
    public float gpsSpeed;      //速度
    public float mBearing;      //航向
    public Long mTime;  //时间
@Override
    public String toString() {
        // Joins the five fields with commas in field order; a null latitude, longitude or time
        // prints as "null" by Java string concatenation.
        return "" + latitude + "," + longitude + "," + gpsSpeed + "," + mBearing + "," + mTime;
    }
}
