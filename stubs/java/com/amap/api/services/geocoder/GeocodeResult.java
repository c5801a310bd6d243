package com.amap.api.services.geocoder;

/**
 * Stands in for AMap's GeocodeResult (the AMap search SDK's servers can't be reached):
 * the answer to an address-to-point search, which the project never makes.
 */
public class GeocodeResult {
}
