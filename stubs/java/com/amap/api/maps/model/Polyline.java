package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for AMap's Polyline (the AMap map SDK needs native code): a line on
 * the map. setPoints() redraws the map through the callback the map gives.
 */
public class Polyline {

    private List<LatLng> points;
    private final int color;
    private final float width;
    private final Runnable onChange;

    public Polyline(PolylineOptions options, Runnable onChange) {
        points = new ArrayList<>(options.getPoints());
        color = options.color;
        width = options.width;
        this.onChange = onChange;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
