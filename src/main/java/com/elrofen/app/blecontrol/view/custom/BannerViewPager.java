package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner on a ViewPager. Each entry of initBanner's list is either a resource id written
 * as a number or an image URL (loaded with Glide). In gallery mode the neighbour pages peek in
 * at the sides (addPageMargin sets the gap and the side width). addStartTimer turns pages every
 * given seconds, wrapping from the last to the first, until stopTimer.
 */
public class BannerViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mUrls = new ArrayList<>();
    private boolean isGallery;
    private int mIntervalMs;
    private OnClickBannerListener mListener;

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            mHandler.postDelayed(this, mIntervalMs);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager initBanner(List<String> urls, boolean gallery) {
        mUrls.clear();
        mUrls.addAll(urls);
        isGallery = gallery;
        return this;
    }

    /**
     * pageMargin is the gap between pages; sideWidth, in gallery mode, is how far the neighbour
     * pages show at each side.
     */
    public BannerViewPager addPageMargin(int pageMargin, int sideWidth) {
        setPageMargin(pageMargin);
        if (isGallery) {
            setClipToPadding(false);
            setPadding(sideWidth, getPaddingTop(), sideWidth, getPaddingBottom());
        }
        return this;
    }

    /**
     * (Re)starts turning pages every seconds.
     */
    public BannerViewPager addStartTimer(int seconds) {
        stopTimer();
        mIntervalMs = seconds * 1000;
        mHandler.postDelayed(mTurnPage, mIntervalMs);
        return this;
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTurnPage);
    }

    /**
     * Builds the pages from the list given to initBanner.
     */
    public BannerViewPager finishConfig() {
        setOffscreenPageLimit(Math.max(1, mUrls.size()));
        setAdapter(new BannerAdapter());
        return this;
    }

    public void addBannerListener(OnClickBannerListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = mUrls.get(position);
            if (TextUtils.isDigitsOnly(url) && !url.isEmpty()) {
                imageView.setImageResource(Integer.parseInt(url));
            } else {
                Glide.with(container.getContext()).load(url).into(imageView);
            }
            imageView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBannerClick(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnClickBannerListener {
        void onBannerClick(int index);
    }
}
