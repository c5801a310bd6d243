/*
 * Feeds a ListView from a device list the caller owns. addDevice appends to that same list and
 * skips duplicates, getView rebuilds rows from it, and a tap reports the row's position to the
 * listener set with setOnClick.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;

import java.util.List;

/**
 * The oldest screens' scan list: one row per found device (name and address); tapping a row's
 * name reports its position through onListener.
 */
public class BleAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BluetoothDevice> mList;
    /**
     * Null until setOnClick runs, so taps before that are ignored.
     */
    private onListener mListener;

    public BleAdapter(Context context, List<BluetoothDevice> list) {
        mContext = context;
        mList = list;
    }

    public void setOnClick(onListener listener) {
        mListener = listener;
    }

    /** Adds the device unless it is listed already. */
    public void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares the hardware address, so repeated scan results for one
        // device add a single row, which appears after notifyDataSetChanged.
        if (!mList.contains(device)) {
            mList.add(device);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the ListView offers one; a row is inflated only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_find, parent, false);
        }
        BluetoothDevice device = mList.get(position);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        tvName.setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_mac)).setText(device.getAddress());
        // The listener is set again on every call, so a recycled row reports the position it shows
        // now, not the one it was first built for.
        tvName.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickListener(position);
            }
        });
        return convertView;
    }

    public interface onListener {
        void onClickListener(int position);
    }
}
