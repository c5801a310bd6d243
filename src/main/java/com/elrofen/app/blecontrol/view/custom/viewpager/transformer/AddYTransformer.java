/*
 * Stacks pages that sit at or left of center and leaves pages to the right with their normal
 * slide. Each stacked page is held in place horizontally, shrunk slightly, pushed down and drawn
 * behind the others.
 */
package com.elrofen.app.blecontrol.view.custom.viewpager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AddYTransformer implements ViewPager.PageTransformer {
    private int mOffset = 10;

    @Override
    public void transformPage(View view, float position) {
        if (position <= 0) {
            // translationX
            view.setTranslationX(-view.getWidth() * position);

            // scale
            float scaleFactor = (view.getWidth() + mOffset * position) / view.getWidth();
            // With a 1000 px page at position -1, the scale is (1000 - 10) / 1000 = 0.99, and
            // translationY moves the page 10 px down.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // translationY
            view.setTranslationY(-position * mOffset);

            // translationZ
            view.setTranslationZ(position);
        }
    }
}
