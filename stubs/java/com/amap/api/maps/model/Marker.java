package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for AMap's Marker (the AMap map SDK needs native code): a marker on
 * the map.
 */
public class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bitmap getIcon() {
        return icon == null ? null : icon.bitmap;
    }
}
