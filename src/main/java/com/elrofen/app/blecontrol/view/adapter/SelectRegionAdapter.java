/*
 * Shows each country's English name in the shared device row layout and passes taps to the
 * listener set with setOnItemClickListener.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CountryBean;

import java.util.List;

/**
 * The region list of the e-mail sign-up (English names); a tap reports the row.
 */
public class SelectRegionAdapter extends BaseQuickAdapter<CountryBean, BaseViewHolder> {

    private onItemClickListener mListener;

    public SelectRegionAdapter(Context context, List<CountryBean> list) {
        super(R.layout.item_device_find, list);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CountryBean item) {
        helper.setText(R.id.tv_name, item.getName_en());
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read when tapped, so it matches the current data; it is
                // NO_POSITION (-1) while the row is being removed.
                mListener.onItemClick(helper.getAdapterPosition());
            }
        });
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }
}
