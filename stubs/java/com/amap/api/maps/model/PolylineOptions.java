package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for AMap's PolylineOptions (the AMap map SDK needs native code): the
 * points, colour and width (pixels) of a line.
 */
public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 10;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
