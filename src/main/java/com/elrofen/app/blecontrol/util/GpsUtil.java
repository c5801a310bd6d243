/*
 * Reports whether positioning can work by asking the system LocationManager about its GPS and
 * network providers; nothing is cached between calls.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    /**
     * Whether location is on: satellite (GPS) or network positioning enabled.
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location service gives false instead of a NullPointerException.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
