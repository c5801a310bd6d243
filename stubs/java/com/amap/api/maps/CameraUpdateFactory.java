package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stands in for AMap's CameraUpdateFactory (the AMap map SDK needs native code).
 * Zoom levels run from 3 to 20; the bounds updates pick the closest zoom at which the box fits the
 * map inside the padding (pixels), with the box centred in that space.
 */
public class CameraUpdateFactory {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate((map, from) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, clamp(zoom), from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((map, from) -> new CameraPosition(target, clamp(zoom), from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((map, from) -> new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate((map, from) -> {
            double x1 = AMap.mercX(bounds.southwest.longitude);
            double x2 = AMap.mercX(bounds.northeast.longitude);
            double y1 = AMap.mercY(bounds.northeast.latitude);
            double y2 = AMap.mercY(bounds.southwest.latitude);
            double width = Math.max(1, map.width() - left - right);
            double height = Math.max(1, map.height() - top - bottom);
            // World units per pixel that the box needs; the world is worldSize(zoom) pixels wide.
            double span = Math.max((x2 - x1) / width, (y2 - y1) / height);
            float zoom = span == 0 ? MAX_ZOOM : clamp((float) (Math.log(1 / (span * map.worldSize(0))) / Math.log(2)));
            double scale = map.worldSize(zoom);
            double cx = (x1 + x2) / 2 + (right - left) / 2.0 / scale;
            double cy = (y1 + y2) / 2 + (bottom - top) / 2.0 / scale;
            return new CameraPosition(new LatLng(AMap.latOf(cy), AMap.lngOf(cx)), zoom, from.tilt, from.bearing);
        });
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
