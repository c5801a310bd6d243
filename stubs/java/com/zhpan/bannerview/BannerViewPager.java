/*
 * Wraps a ViewPager2 that fills this frame. create hands the list to the adapter and pager, sets
 * up the IndicatorView and starts a main-thread Runnable. Every interval ms that Runnable moves
 * one page on, and after the last page it jumps back to page 0 without smooth scrolling. The loop
 * runs only while auto play is on, an adapter is set and the view is attached. A touch down stops
 * it, and an up or cancel restarts it. setIndicatorStyle ignores its argument.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.IndicatorView;

import java.util.List;

/**
 * Stands in for zhpan's BannerViewPager (not served): a ViewPager2 over the
 * adapter's items that turns to the next page every interval while auto play is on (after the
 * last page it starts again at the first), pauses while touched, and keeps an IndicatorView on
 * the current page.
 */
public class BannerViewPager<T> extends FrameLayout {

    private final ViewPager2 pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> adapter;
    private IndicatorView indicator;
    private int interval = 3000;
    private boolean autoPlay;
    private int normalColor = 0xFFCCCCCC;
    private int checkedColor = 0xFF666666;
    private int normalWidth = 16;
    private int checkedWidth = 16;
    private int indicatorHeight = 16;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                int target = (pager.getCurrentItem() + 1) % count;
                pager.setCurrentItem(target, target != 0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.select(position);
                }
            }
        });
    }

    public BannerViewPager<T> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setIndicatorView(IndicatorView indicator) {
        this.indicator = indicator;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Every style draws rounded bars; a bar as wide as it is high is a dot.
     */
    public BannerViewPager<T> setIndicatorStyle(int style) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int height) {
        indicatorHeight = height;
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
        return this;
    }

    /**
     * Shows the items from the first page on and starts auto play if it is on.
     */
    public void create(List<T> data) {
        adapter.data = data;
        pager.setAdapter(adapter);
        if (indicator != null) {
            indicator.setup(data.size(), normalColor, checkedColor, normalWidth, checkedWidth, indicatorHeight);
            indicator.select(pager.getCurrentItem());
        }
        startLoop();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public void stopLoop() {
        handler.removeCallbacks(next);
    }

    private void startLoop() {
        stopLoop();
        if (autoPlay && adapter != null && isAttachedToWindow()) {
            handler.postDelayed(next, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
