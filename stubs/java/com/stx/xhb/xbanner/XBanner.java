package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for XBanner (not served): a ViewPager with one ImageView page per
 * item, filled by the XBannerAdapter the caller gives to loadImage(). Auto play turns to the next
 * page every 3 s, after the last page back to the first, and pauses while touched.
 */
public class XBanner extends FrameLayout {

    /**
     * XBanner reads its play interval and other settings from layout attributes. Here the interval
     * is fixed at 3000 ms, and the attributes only reach FrameLayout.
     */
    private static final int INTERVAL = 3000;

    /**
     * XBanner also draws page indicator points over its pager. This stub adds only the pager, so
     * no indicator is shown.
     */
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<?> data = new ArrayList<>();
    private XBannerAdapter loader;
    private boolean userScrollable = true;
    private boolean playing;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) {
                int target = (pager.getCurrentItem() + 1) % data.size();
                pager.setCurrentItem(target, target != 0);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return userScrollable && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return userScrollable && super.onTouchEvent(ev);
            }
        };
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerData(List<?> models) {
        data = models;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.setTag(position);
                container.addView(page);
                if (loader != null) {
                    loader.loadBanner(XBanner.this, data.get(position), page, position);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Pages made before the loader was given are filled now.
     */
    public void loadImage(XBannerAdapter adapter) {
        loader = adapter;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            int position = (Integer) page.getTag();
            loader.loadBanner(this, data.get(position), page, position);
        }
    }

    public void setAllowUserScrollable(boolean allow) {
        userScrollable = allow;
    }

    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (playing) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(next);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(next, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }
}
