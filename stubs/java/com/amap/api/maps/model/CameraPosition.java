package com.amap.api.maps.model;

/**
 * Stands in for AMap's CameraPosition (the AMap map SDK needs native code): the
 * point at the map's centre, the zoom level, the tilt and the bearing in degrees.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
