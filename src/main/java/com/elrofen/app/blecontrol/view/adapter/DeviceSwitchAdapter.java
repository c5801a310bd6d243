/*
 * Binds each server car record to a row through BaseQuickAdapter. The screen supplies the current
 * IMEI with setCurrentSn and a listener, and taps come back with the row's position and IMEI.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarInformation;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;

import java.util.List;

/**
 * The older switch screen's list of the user's cars (name and IMEI), the current car's row
 * selected; a tap reports the row and the car's IMEI.
 */
public class DeviceSwitchAdapter extends BaseQuickAdapter<CarInformation.DataBeanX.DataBean, BaseViewHolder> {

    private onItemClick mOnItemListener;
    private String currentSn;

    public DeviceSwitchAdapter(List<CarInformation.DataBeanX.DataBean> list, Context context) {
        super(R.layout.item_device_find, list);
    }

    public void setOnItemListener(onItemClick onItemListener) {
        mOnItemListener = onItemListener;
    }

    /**
     * Read only while binding, so rows already shown keep their selection until they are bound
     * again.
     */
    public void setCurrentSn(String sn) {
        currentSn = sn;
    }

    @Override
    protected void convert(BaseViewHolder helper, CarInformation.DataBeanX.DataBean item) {
        DeviceMessageBean.UserDeviceInfoDtoBean car = item.getUserDeviceInfoDto();
        helper.setText(R.id.tv_name, car.getName());
        helper.setText(R.id.tv_mac, car.getImei());
        // Selection is recomputed on every bind, so a recycled row drops the highlight of the car
        // it showed before.
        helper.itemView.setSelected(car.getImei().equals(currentSn));
        helper.itemView.setOnClickListener(v -> {
            if (mOnItemListener != null) {
                // The position is read at tap time, so it follows inserts and removals since
                // binding; it is NO_POSITION (-1) while the row is being removed.
                mOnItemListener.onItemClick(helper.getAdapterPosition(), car.getImei());
            }
        });
    }

    public interface onItemClick {
        void onItemClick(int position, String sn);
    }
}
