package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stands in for AndroidAutoSize's AutoSize (AndroidAutoSize is not served): sets
 * an activity's density so that the screen's width (or height) measures the design size in dp.
 * Only the calls the code makes adapt; nothing adapts screens on its own.
 */
public class AutoSize {

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(activity, config.baseOnWidth ? config.designWidthInDp : config.designHeightInDp, config.baseOnWidth);
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        float density = (isBaseOnWidth ? screen.widthPixels : screen.heightPixels) / sizeInDp;
        // Text keeps the user's font scale.
        float scaledDensity = density * (screen.scaledDensity / screen.density);
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            metrics.density = density;
            metrics.scaledDensity = scaledDensity;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }
}
