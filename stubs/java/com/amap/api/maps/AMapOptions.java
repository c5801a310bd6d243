package com.amap.api.maps;

/**
 * Stands in for AMap's AMapOptions (the AMap map SDK needs native code): the
 * options of a new map view. The stand-in map has none.
 */
public class AMapOptions {
}
