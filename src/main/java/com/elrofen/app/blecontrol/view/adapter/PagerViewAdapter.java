/*
 * Shows one page per HardVersion update record: a version label chosen by type, the change
 * content, the size in KB, and a notice that appears only for forced updates. instantiateItem
 * either inflates item_update_layout or takes a view from a cache that destroyItem refills. A
 * page's view may therefore have shown another record before, and every field is set again on each
 * bind.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;

import java.util.LinkedList;
import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
    private List<HardVersion> mlist;
    private Context mContext;
    /**
     * Holds views detached by destroyItem so instantiateItem can reuse them instead of inflating
     * new ones.
     */
    private LinkedList<View> mViewCache = new LinkedList<>();

    public PagerViewAdapter(List<HardVersion> mlist, Context mContext) {
        this.mlist = mlist;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        HardVersion hardVersion = mlist.get(position);
        View view;
        // A cached view is filled again, as a new one is, with this position's update.
        if (mViewCache.size() == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_update_layout, container, false);
        } else {
            view = mViewCache.removeFirst();
        }
        TextView tvVersionNumber = view.findViewById(R.id.tv_version_number);
        TextView tvUpdateContent = view.findViewById(R.id.tv_update_content);
        TextView tvUpdateSize = view.findViewById(R.id.tv_update_size);
        TextView tvVersionLower = view.findViewById(R.id.tv_version_lower);
        // Only the exact value "Y" shows the notice; null or any other value hides it, which also
        // clears it on a reused view.
        if (hardVersion.getIsForce() != null && hardVersion.getIsForce().equals("Y")) {
            tvVersionLower.setVisibility(View.VISIBLE);
        } else {
            tvVersionLower.setVisibility(View.GONE);
        }
        // getType must not be null. Types other than "0", "1" or "2" leave the version label
        // as it was.
        if (hardVersion.getType().equals("0")) {
            tvVersionNumber.setText(mContext.getString(R.string.find_ble_new_version)+ ":" + hardVersion.getVersionName());
        } else if (hardVersion.getType().equals("1")) {
            tvVersionNumber.setText(mContext.getString(R.string.find_control_new_version)+ ":" + hardVersion.getVersionName());
        } else if (hardVersion.getType().equals("2")) {
            tvVersionNumber.setText(mContext.getString(R.string.find_mcu_new_version) + ":" + hardVersion.getVersionName());
        }
        tvUpdateContent.setText(mContext.getString(R.string.update_content) + hardVersion.getContent());
        // getSize must be a decimal integer string, or Integer.valueOf throws. Integer division
        // truncates, so "2599" shows 2KB and "999" shows 0KB.
        tvUpdateSize.setText(mContext.getString(R.string.upgrade_size) + Integer.valueOf(hardVersion.getSize()) / 1000 + "KB");
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned; it is detached and queued for
        // reuse.
        View view = (View) object;
        container.removeView(view);
        mViewCache.add(view);
    }
}
