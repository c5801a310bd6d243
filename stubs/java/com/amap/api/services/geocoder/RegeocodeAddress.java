package com.amap.api.services.geocoder;

/**
 * Stands in for AMap's RegeocodeAddress (the AMap search SDK's servers can't be reached):
 * the address found for a point.
 */
public class RegeocodeAddress {

    private final String city;
    private final String district;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String city, String district, StreetNumber streetNumber) {
        this.city = city;
        this.district = district;
        this.streetNumber = streetNumber;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
