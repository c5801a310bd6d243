/*
 * Replaces, through reflection, the scroller that the ViewPager uses for page animations with a
 * FixedScroller, so setScrollDuration has to be called before the page changes it should affect.
 * FixedScroller ignores the duration ViewPager asks for and always scrolls for the stored one,
 * easing with a DecelerateInterpolator.
 */
package com.elrofen.app.blecontrol.view.custom.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.elrofen.baseapp.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes (by swipe or setCurrentItem) take a set time.
 */
public class ViewPagerSkip extends ViewPager {

    private static final String TAG = "ViewPagerSkip";

    public ViewPagerSkip(Context context) {
        super(context);
    }

    public ViewPagerSkip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every later page change scrolls for duration ms.
     */
    public void setScrollDuration(int duration) {
        try {
            // ViewPager keeps its Scroller private; a fixed-duration one replaces it.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedScroller(getContext(), duration));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils.e(TAG, "setScrollDuration: " + e);
        }
    }

    private static class FixedScroller extends Scroller {
        private final int mDuration;

        FixedScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // ViewPager starts its page animations through this call, so the duration it computed
            // is dropped in favour of mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
