package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Plain stand-in for AMap's GeocodeSearch (AMap's geocoding server can't be reached).
 * A point-to-address search is answered on the main thread, with success (1000) and an
 * address made from the point itself: no city, the coordinates as the district ("22.54310,
 * 114.05790"), no street or number.
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        String district = String.format(Locale.US, "%.5f, %.5f", point.getLatitude(), point.getLongitude());
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress("", district, new StreetNumber("", "")));
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }
}
