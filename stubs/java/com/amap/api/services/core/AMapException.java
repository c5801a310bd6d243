package com.amap.api.services.core;

/**
 * Stands in for AMap's AMapException (the AMap search SDK's servers can't be reached):
 * only the result code of a successful search.
 */
public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
