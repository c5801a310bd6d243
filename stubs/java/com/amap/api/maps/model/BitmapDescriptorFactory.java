package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for AMap's BitmapDescriptorFactory (the AMap map SDK needs native code).
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
