/*
 * Adapts a list of drawable resource ids to a ViewPager. instantiateItem builds a new ImageView
 * for each page, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view again.
 */
package com.elrofen.app.blecontrol.view.custom.viewpager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page per image resource id, each shown whole in an ImageView.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The list is held by reference, and getCount reads its size on every call.
     */
    private final List<Integer> mList;
    private final Context mContext;

    public ViewPagerAdapter(List<Integer> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // position indexes the list directly, so it must be below getCount().
        imageView.setImageResource(mList.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
