package com.amap.api.maps;

import android.location.Location;

/**
 * Stands in for AMap's LocationSource (the AMap map SDK needs native code): a
 * supplier of the phone's position that the map activates while its location layer is on.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
