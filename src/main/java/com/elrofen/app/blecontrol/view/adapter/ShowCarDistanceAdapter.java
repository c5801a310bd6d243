/*
 * Binds each server car record's nested device info to a row and hands taps, with the tapped view
 * and position, to the listener from setOnItemListener.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarInformation;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;

import java.util.List;

/**
 * The older home screen's row of the user's cars (name and IMEI); a tap reports the car's IMEI.
 */
public class ShowCarDistanceAdapter extends BaseQuickAdapter<CarInformation.DataBeanX.DataBean, BaseViewHolder> {

    private onItemClick mOnItemListener;

    public ShowCarDistanceAdapter(Context context, List<CarInformation.DataBeanX.DataBean> list) {
        super(R.layout.item_device_find, list);
    }

    public void setOnItemListener(onItemClick onItemListener) {
        mOnItemListener = onItemListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CarInformation.DataBeanX.DataBean item) {
        // Both the name and the IMEI come from this nested device info, not from the outer record.
        DeviceMessageBean.UserDeviceInfoDtoBean car = item.getUserDeviceInfoDto();
        helper.setText(R.id.tv_name, car.getName());
        helper.setText(R.id.tv_mac, car.getImei());
        helper.itemView.setOnClickListener(v -> {
            if (mOnItemListener != null) {
                // The IMEI goes in as the address argument; the position is read at tap time and
                // is NO_POSITION (-1) while the row is being removed.
                mOnItemListener.onItemClick(v, helper.getAdapterPosition(), car.getImei());
            }
        });
    }

    public interface onItemClick {
        void onItemClick(View v, int pos, String address);
    }
}
