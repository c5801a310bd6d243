package com.elrofen.pickerview.util;

import android.content.Context;

/**
 * Helpers of the picker module.
 */
public class Util {

    /**
     * dp to whole pixels of this screen, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
