package com.amap.api.maps.model;

/**
 * Stands in for AMap's LatLng (the AMap maps SDK is replaced here): a point in
 * degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
