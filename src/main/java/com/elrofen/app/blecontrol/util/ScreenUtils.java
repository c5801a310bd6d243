package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.elrofen.baseapp.utils.DisplayUtils;

/**
 * Screen size and dp conversion for laying out pop-ups and custom views.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtils.dip2px(context, dpValue);
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Height of the screen in pixels.
     */
    public static int getScreenHeigth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
