package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stands in for AMap's CameraUpdate (the AMap map SDK needs native code): a
 * change of the map's camera, made by CameraUpdateFactory.
 */
public class CameraUpdate {

    interface Change {
        CameraPosition apply(AMap map, CameraPosition from);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
