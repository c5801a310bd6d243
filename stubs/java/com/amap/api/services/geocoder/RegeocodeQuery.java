package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stands in for AMap's RegeocodeQuery (the AMap search SDK's servers can't be reached):
 * a point to find the address of. The search radius (metres) and the
 * coordinate type don't change the stand-in's answer.
 */
public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
