package com.amap.api.services.geocoder;

/**
 * Stands in for AMap's RegeocodeResult (the AMap search SDK's servers can't be reached):
 * the answer to a point-to-address search.
 */
public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
