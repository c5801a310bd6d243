package com.amap.api.services.core;

/**
 * Stands in for AMap's LatLonPoint (the AMap search SDK's servers can't be reached):
 * a point in degrees.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
