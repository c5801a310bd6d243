/*
 * Shows the user's NFC keys as named cards and reports a tapped card to a registered listener with
 * the key's device IMEI and row position. Card backgrounds alternate between two images by row
 * position.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DeviceNfcListInfo;

import java.util.List;

/**
 * NFC钥匙列表
 */

public class DeviceNfcKeyAdapter extends RecyclerView.Adapter<DeviceNfcKeyAdapter.DeviceViewHolder> {
    /**
     * Must not be null, because getItemCount calls size() on it without a check.
     */
    private List<DeviceNfcListInfo> list;
    private Context mContext;

    private onItemClick mOnItemListener;

    public DeviceNfcKeyAdapter(List<DeviceNfcListInfo> list, Context context) {
        this.list = list;
        mContext = context;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_nfc_key, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        holder.tvKeyName.setText(list.get(position).getName());
        // Even positions get icon_nfc_key_1 and odd ones icon_nfc_key_2; for example, rows 0, 1
        // and 2 use 1, 2 and 1.
        if (position % 2 == 0) {
            holder.rlNfcKey.setBackgroundResource(R.mipmap.icon_nfc_key_1);
        } else {
            holder.rlNfcKey.setBackgroundResource(R.mipmap.icon_nfc_key_2);
        }
        holder.llNfcKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored. The listener gets the entry read from the
                // list at click time, at the position captured when the row was bound.
                if (mOnItemListener != null) {
                    mOnItemListener.onItemClick(list.get(position).getDeviceImei(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView tvKeyName;
        LinearLayout llNfcKey;
        RelativeLayout rlNfcKey;

        public DeviceViewHolder(View view) {
            super(view);
            tvKeyName = (TextView) view.findViewById(R.id.tv_key_name);
            llNfcKey = (LinearLayout) view.findViewById(R.id.ll_nfc_key);
            rlNfcKey = (RelativeLayout) view.findViewById(R.id.rl_nfc_key);
        }
    }

    /**
     * Receives the IMEI of the tapped key's device and the row position.
     */
    public interface onItemClick {
        void onItemClick(String imei, int position);
    }

    /**
     * 需要对外暴露的方法
     */
    public void setOnItemListener(onItemClick onItemListener) {
        this.mOnItemListener = onItemListener;
    }

}
