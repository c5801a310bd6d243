package com.elrofen.app.blecontrol.view.custom.viewpager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Card stack: the current page in front and the next maxShow - 1 pages behind it, each one
 * offset px lower and offset px narrower than the one before, so their lower edges show; pages
 * further back are hidden. A page leaving to the left slides out and fades. Use with
 * setPageTransformer(true, ...) so later pages are drawn behind.
 */
public class DoubleAddPageTransformer implements ViewPager.PageTransformer {

    private final int mMaxShow;
    private final int mOffset;

    public DoubleAddPageTransformer(int maxShow, int offset) {
        mMaxShow = maxShow;
        mOffset = offset;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0) {
            page.setTranslationX(0);
            page.setTranslationY(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(Math.max(0, 1 + position));
            return;
        }
        int width = page.getWidth();
        // Undo the pager's own slide so the card stays behind the current one.
        page.setTranslationX(-width * position);
        page.setTranslationY(mOffset * position);
        float scale = width == 0 ? 1 : Math.max(0, (width - mOffset * position) / width);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(position <= mMaxShow - 1 ? 1 : Math.max(0, mMaxShow - position));
    }
}
