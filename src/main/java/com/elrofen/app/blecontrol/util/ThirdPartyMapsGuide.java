/*
 * Each public method formats a URI in one map app's scheme with latitude written before longitude,
 * pins the intent to that app's package and starts it. openMap turns a missing app into a
 * localized toast. Locale.US keeps '.' as the decimal separator whatever the phone's language, so
 * the coordinates parse in the target app.
 */
package com.elrofen.app.blecontrol.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.elrofen.app.blecontrol.R;

import java.util.Locale;

/**
 * Walking directions to the vehicle in an installed map app (Amap, Baidu, Tencent) through the
 * apps' URI schemes. Coordinates are Amap's (GCJ-02). A toast tells when the app is missing.
 */
public class ThirdPartyMapsGuide {

    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String TENCENT_PACKAGE = "com.tencent.map";

    public static void goToGaoDeMap(Activity activity, double longitude, double latitude) {
        // The parameters arrive as (longitude, latitude) but the URI writes dlat first; the label
        // is URI-encoded so spaces or non-ASCII text stay inside one query value.
        String uri = String.format(Locale.US, "amapuri://route/plan/?sourceApplication=%s&dlat=%f&dlon=%f&dname=%s&dev=0&t=2",
                activity.getPackageName(), latitude, longitude, Uri.encode(activity.getString(R.string.car_location)));
        openMap(activity, uri, GAODE_PACKAGE, R.string.lb_gaode);
    }

    public static void goToBaiduActivity(Activity activity, double longitude, double latitude) {
        // The whole destination value is encoded once, so its ':', ',' and '|' travel as a single
        // query parameter.
        String uri = String.format(Locale.US, "baidumap://map/direction?destination=%s&coord_type=gcj02&mode=walking&src=%s",
                Uri.encode(String.format(Locale.US, "latlng:%f,%f|name:%s", latitude, longitude, activity.getString(R.string.car_location))),
                activity.getPackageName());
        openMap(activity, uri, BAIDU_PACKAGE, R.string.lb_baidu);
    }

    /**
     * name is the destination label; an empty one shows as "My vehicle location".
     */
    public static void goToTencentMap(Activity activity, String name, double longitude, double latitude) {
        // A null name falls back to the same car-location string as an empty one.
        String to = name == null || name.isEmpty() ? activity.getString(R.string.car_location) : name;
        String uri = String.format(Locale.US, "qqmap://map/routeplan?type=walk&to=%s&tocoord=%f,%f&referer=%s",
                Uri.encode(to), latitude, longitude, activity.getPackageName());
        openMap(activity, uri, TENCENT_PACKAGE, R.string.lb_tengxun);
    }

    private static void openMap(Activity activity, String uri, String packageName, int appNameRes) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage stops another app that handles the same scheme from opening it; when that
        // package is missing, startActivity throws ActivityNotFoundException, which is caught
        // below.
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastView(activity, activity.getString(R.string.map_not_installed, activity.getString(appNameRes)));
        }
    }
}
