/*
 * Keeps per-device guide progress, the selected device colour and custom LED colour arrays in
 * shared preferences through SharedPreferencesUtils. For the four tagged models, guide progress
 * sits under its own key as a tag plus a stage digit, e.g. "es10_1", while A010T keeps a bare int.
 * setDeviceGuide raises stages to 1 and setShowDeviceColorGuideConfig sets one device to 2.
 * getShowDeviceColorGuide splits off the tag and returns the digit as text, or "0" when nothing
 * was saved.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;

import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.Locale;

public class ShareUtils {

    /**
     * One key for every device, so setDeviceColor replaces the previous device's colour and
     * getDeviceColor returns only the last one saved.
     */
    private static final String KEY_DEVICE_COLOR = "KEY_DEVICE_COLOR";
    private static final String KEY_CUSTOM_LED_COLOR = "KEY_CUSTOM_LED_COLOR";


    /**
     * 设置各设备页面的引导状态
     */
    public static void setDeviceGuide(Context context, boolean isShowGuide) {
        // With true, only keys still at stage 0 (or absent, through the defaults) are raised to 1,
        // so a device already at 2 keeps it. With false, every known key is forced to 1, including
        // any at 2. Neither path touches isCarGuideNormal.
        if (isShowGuide) {
            int isGuide = (int) SharedPreferencesUtils.getInstance(context).getValue("isShowGuide", 0);
            if (isGuide == 0) {
                SharedPreferencesUtils.getInstance(context).save("isShowGuide", 1);
            }
            String isCarGuide = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuide", "es10_0");
            if (isCarGuide.equals("es10_0")) {
                SharedPreferencesUtils.getInstance(context).save("isCarGuide", "es10_1");
            }
            String isCarGuideEa10b = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuideEa10b", "ea10b_0");
            if (isCarGuideEa10b.equals("ea10b_0")) {
                SharedPreferencesUtils.getInstance(context).save("isCarGuideEa10b", "ea10b_1");
            }
            String isCarGuideEa10a = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuideEa10a", "ea10a_0");
            if (isCarGuideEa10a.equals("ea10a_0")) {
                SharedPreferencesUtils.getInstance(context).save("isCarGuideEa10a", "ea10a_1");
            }
            String isHelmetGuide = (String) SharedPreferencesUtils.getInstance(context).getValue("isHelmetGuide", "sh10_0");
            if (isHelmetGuide.equals("sh10_0")) {
                SharedPreferencesUtils.getInstance(context).save("isHelmetGuide", "sh10_1");
            }
        } else {
            SharedPreferencesUtils.getInstance(context).save("isShowGuide", 1);
            SharedPreferencesUtils.getInstance(context).save("isCarGuide", "es10_1");
            SharedPreferencesUtils.getInstance(context).save("isCarGuideEa10b", "ea10b_1");
            SharedPreferencesUtils.getInstance(context).save("isCarGuideEa10a", "ea10a_1");
            SharedPreferencesUtils.getInstance(context).save("isHelmetGuide", "sh10_1");
        }
    }

    /**
     * 保存当前选择的颜色
     */
    public static void setDeviceColor(Context context, String deviceName, String color) {
        // A010T is saved untagged, the tagged models as tag_colour, and any other device as
        // deviceName_colour; getDeviceColor strips the prefix, so "ea10b_3" reads back as "3".
        if (deviceName.equals("A010T")) {
            SharedPreferencesUtils.getInstance(context).save(KEY_DEVICE_COLOR, color);
        } else if (deviceName.equals("S010T")) {
            color = "es10" + "_" + color;
            SharedPreferencesUtils.getInstance(context).save(KEY_DEVICE_COLOR, color);
        } else if (deviceName.equals("A014T")) {
            color = "ea10b" + "_" + color;
            SharedPreferencesUtils.getInstance(context).save(KEY_DEVICE_COLOR, color);
        } else if (deviceName.equals("A015T")) {
            color = "ea10a" + "_" + color;
            SharedPreferencesUtils.getInstance(context).save(KEY_DEVICE_COLOR, color);
        } else if (deviceName.equals("SH010")) {
            color = "sh10_" + color;
            SharedPreferencesUtils.getInstance(context).save(KEY_DEVICE_COLOR, color);
        } else {
            color = deviceName + "_" + color;
            SharedPreferencesUtils.getInstance(context).save(KEY_DEVICE_COLOR, color);
        }
    }

    /**
     * 获取当前选择的颜色
     */
    public static String getDeviceColor(Context context) {
        // Defaults to "0". Only a value with exactly one underscore is split, so an untagged A010T
        // colour comes back whole, and a device name containing an underscore, e.g. "X_1_red",
        // returns the full stored string.
        String color = (String) SharedPreferencesUtils.getInstance(context).getValue(KEY_DEVICE_COLOR, "0");
        String[] colorArray = color.split("_");
        if (colorArray.length == 2) {
            color = colorArray[1];
        }
        return color;
    }

    /***
     * 设置自定义灯光颜色
     */
    public static void setCustomLedColor(Context context, String type, int[] colorArr) {
        // Each type gets its own key, KEY_CUSTOM_LED_COLOR_type, so saving one type leaves the
        // others unchanged.
        String key = String.format(Locale.US, "%s_%s", KEY_CUSTOM_LED_COLOR, type);
        // Kept as "c1,c2,...", since the preferences hold no int arrays.
        SharedPreferencesUtils.getInstance(context).save(key, Arrays.toString(colorArr).replaceAll("[\\[\\] ]", ""));
    }

    /***
     * 获取自定义灯光颜色
     */
    public static int[] getCustomLedColor(Context context, String type) {
        String key = String.format(Locale.US, "%s_%s", KEY_CUSTOM_LED_COLOR, type);
        String value = (String) SharedPreferencesUtils.getInstance(context).getValue(key, "");
        // An empty array is saved as an empty string and so reads back as null, exactly like a
        // type that was never saved; callers must handle null.
        if (value.isEmpty()) return null;
        String[] parts = value.split(",");
        int[] colorArr = new int[parts.length];
        // Only brackets and spaces were stripped on save, so negative values such as -65536 keep
        // their sign and parse back unchanged.
        for (int i = 0; i < parts.length; i++) colorArr[i] = Integer.parseInt(parts[i]);
        return colorArr;
    }

    /**
     * 设置当前页面是否是第一次进入（设备及颜色）
     */
    public static void setShowDeviceColorGuideConfig(Context context, String deviceName, int height) {
        // Known models are set to stage 2. Every other device shares the single key
        // isCarGuideNormal, stored as deviceName_height, so saving for a second such device
        // replaces the first.
        if (deviceName.equals("A010T")) {
            SharedPreferencesUtils.getInstance(context).save("isShowGuide", 2);
        } else if (deviceName.equals("S010T")) {
            SharedPreferencesUtils.getInstance(context).save("isCarGuide", "es10_2");
        } else if (deviceName.equals("A014T")) {
            SharedPreferencesUtils.getInstance(context).save("isCarGuideEa10b", "ea10b_2");
        } else if (deviceName.equals("A015T")) {
            SharedPreferencesUtils.getInstance(context).save("isCarGuideEa10a", "ea10a_2");
        } else if (deviceName.equals("SH010")) {
            SharedPreferencesUtils.getInstance(context).save("isHelmetGuide", "sh10_2");
        } else {
            SharedPreferencesUtils.getInstance(context).save("isCarGuideNormal", deviceName + "_" + height);
        }
    }

    /**
     * 获取是否显示页面引导(颜色和设备的)
     */
    public static String getShowDeviceColorGuide(Context context, String device) {
        // A010T returns the stored int as text, e.g. "2" after setShowDeviceColorGuideConfig.
        if (device.equals("A010T")) {
            int isGuide = (int) SharedPreferencesUtils.getInstance(context).getValue("isShowGuide", 0);
            return String.valueOf(isGuide);
        } else if (device.equals("S010T")) {
            String isCarGuide = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuide", "es10_0");
            // A stored value that does not split into exactly two parts yields "0".
            String[] colorArray = isCarGuide.split("_");
            if (colorArray.length == 2) {
                return colorArray[1];
            }
            return "0";

        } else if (device.equals("A014T")) {
            String isCarGuideEa10b = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuideEa10b", "ea10b_0");
            String[] colorArray = isCarGuideEa10b.split("_");
            if (colorArray.length == 2) {
                return colorArray[1];
            }
            return "0";

        } else if (device.equals("A015T")) {
            String isCarGuideEa10a = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuideEa10a", "ea10a_0");
            String[] colorArray = isCarGuideEa10a.split("_");
            if (colorArray.length == 2) {
                return colorArray[1];
            }
            return "0";

        } else if (device.equals("SH010")) {
            String isHelmetGuide = (String) SharedPreferencesUtils.getInstance(context).getValue("isHelmetGuide", "sh10_0");
            String[] colorArray = isHelmetGuide.split("_");
            if (colorArray.length == 2) {
                return colorArray[1];
            }
            return "0";
        } else {
            // The stored entry counts only for the device whose name prefixes it. After saving
            // "X1" with height 2, asking for "X1" returns "2" and asking for "Y2" returns "0".
            String isCarGuideNormal = (String) SharedPreferencesUtils.getInstance(context).getValue("isCarGuideNormal", device + "_0");
            String[] colorArray = isCarGuideNormal.split("_");
            if (colorArray.length == 2 && device.equals(colorArray[0])) {
                return colorArray[1];
            }
            return "0";
        }
    }

}
