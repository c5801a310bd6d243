package com.elrofen.baseapp.utils;

import android.content.Context;

/**
 * Converts dp values to pixels of the device's screen.
 */
public class DisplayUtils {

    /**
     * Rounded to the nearest pixel, e.g. 8 dp at density 2.75 gives 22 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
