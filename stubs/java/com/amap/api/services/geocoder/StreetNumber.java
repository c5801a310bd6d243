package com.amap.api.services.geocoder;

/**
 * Stands in for AMap's StreetNumber (the AMap search SDK's servers can't be reached):
 * the street and house number of an address.
 */
public class StreetNumber {

    private final String street;
    private final String number;

    StreetNumber(String street, String number) {
        this.street = street;
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }
}
