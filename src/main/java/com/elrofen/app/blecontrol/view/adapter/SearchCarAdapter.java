package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.BlueCarBean;

import java.util.List;

/**
 * The older search screen's list of found cars (name and serial number); a tap reports the row. Its
 * screen calls it SearchDeviceAdapter, the name the current search adapter has.
 */
public class SearchCarAdapter extends BaseQuickAdapter<BlueCarBean, BaseViewHolder> {

    private onItemClick mOnItemListener;

    public SearchCarAdapter(Context context, List<BlueCarBean> list) {
        super(R.layout.item_device_find, list);
    }

    public void setOnItemListener(onItemClick onItemListener) {
        mOnItemListener = onItemListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, BlueCarBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_mac, item.getSn());
        helper.itemView.setOnClickListener(v -> {
            if (mOnItemListener != null) {
                mOnItemListener.onItemClick(v, helper.getAdapterPosition());
            }
        });
    }

    public interface onItemClick {
        void onItemClick(View view, int position);
    }
}
