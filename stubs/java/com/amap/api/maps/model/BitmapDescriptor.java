package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for AMap's BitmapDescriptor (the AMap map SDK needs native code): an
 * icon for the map.
 */
public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
