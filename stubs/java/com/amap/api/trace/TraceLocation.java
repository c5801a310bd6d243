package com.amap.api.trace;

/**
 * Stands in for AMap's TraceLocation (the AMap trace service can't be reached):
 * one recorded position of a track, with bearing, speed and time (ms).
 */
public class TraceLocation {

    private double latitude;
    private double longitude;
    private float bearing;
    private float speed;
    private long time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
