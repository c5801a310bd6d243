package com.elrofen.baseapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. The request codes are the ones the base activities'
 * onRequestPermissionsResult sort by: 125 Bluetooth, 126 storage, 127 phone state,
 * 129 location, 130 settings. Each request method returns true when the permission is already
 * held (nothing is asked), false when the request was made.
 */
public class CheckPermissionUtils {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] SETTINGS = {Manifest.permission.WRITE_SETTINGS};

    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean request(Activity activity, String[] permissions, int requestCode) {
        if (hasAll(activity, permissions)) return true;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * From Android 12 scanning and connecting need their own permissions; before, the install-time
     * BLUETOOTH and BLUETOOTH_ADMIN.
     */
    private static String[] bluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    }

    public static boolean hasLocationPermission(Activity activity) {
        return hasAll(activity, LOCATION);
    }

    public static boolean requestLocationPermission(Activity activity) {
        return request(activity, LOCATION, 129);
    }

    public static boolean requestSettingPermission(Activity activity) {
        return request(activity, SETTINGS, 130);
    }

    public static boolean hasBleOpenPermission(Activity activity) {
        return hasAll(activity, bluetooth());
    }

    public static boolean requestBluetoothOpenPermission(Activity activity) {
        return request(activity, bluetooth(), 125);
    }

    /**
     * From Android 11 the storage permission is not asked for (as in requestBlePermission), so it
     * counts as held there.
     */
    public static boolean hasWriteOrReadPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || hasAll(context, STORAGE);
    }

    public static void requestSystemWOrRPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE, 126);
    }

    public static boolean hasPhoneStatePermission(Activity activity) {
        return hasAll(activity, PHONE_STATE);
    }

    public static boolean requestPhoneStatePermission(Activity activity) {
        return request(activity, PHONE_STATE, 127);
    }

    /**
     * Opens this app's page in the system settings, where refused permissions can be granted.
     */
    public static void requestJumpToPermissionSetView(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
