/*
 * Scales each ViewPager page in a straight line from 1.0 at the center to 0.7 at one page away.
 * Positions beyond one page are clamped, so farther pages stay at 0.7.
 */
package com.elrofen.app.blecontrol.view.custom.viewpager.transformer;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleTransformer implements ViewPager.PageTransformer {

    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.7f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }
        // tempScale is 1 at the center and 0 at ±1. For example, position 0.5 gives 0.5, so the
        // scale is 0.7 + 0.5 × 0.3 = 0.85.
        float tempScale = position < 0 ? 1 + position : 1 - position;
        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        float scaleValue = MIN_SCALE + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        // Below API 19 the parent is also asked to lay out again after the scale changes.
        if (Build.VERSION.SDK_INT < 19)
            view.getParent().requestLayout();
    }

}
