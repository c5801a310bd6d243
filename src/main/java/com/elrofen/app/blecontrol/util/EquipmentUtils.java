package com.elrofen.app.blecontrol.util;

import android.os.Build;

/**
 * Phone facts sent along with H5 links and the fall-alert message.
 */
public class EquipmentUtils {

    /**
     * The phone's brand, e.g. "Xiaomi".
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getSystemVersion() {
        return SystemUtils.getSystemVersion();
    }
}
