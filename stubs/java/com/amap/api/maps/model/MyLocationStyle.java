package com.amap.api.maps.model;

/**
 * Stands in for AMap's MyLocationStyle (the AMap map SDK needs native code): how
 * the map shows the phone's position (the icon, or a dot in the stroke colour, inside an accuracy
 * circle) and how often it locates, in ms. The camera never follows the position by itself,
 * whatever the type.
 */
public class MyLocationStyle {

    private BitmapDescriptor icon;
    private long interval = 1000;
    private int strokeColor = 0xFF3A7CFF;
    private int radiusFillColor = 0x223A7CFF;
    private float strokeWidth = 1;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }

    public long getInterval() {
        return interval;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
