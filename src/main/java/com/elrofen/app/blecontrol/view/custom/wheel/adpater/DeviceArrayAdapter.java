/*
 * Feeds a list of DeviceMessageBean items to a wheel picker, showing each item as the name from
 * its user device info.
 */
package com.elrofen.app.blecontrol.view.custom.wheel.adpater;

import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;

import java.util.List;

public class DeviceArrayAdapter implements WheelAdapter<String> {

    private List<DeviceMessageBean> mList;

    public DeviceArrayAdapter(List<DeviceMessageBean> list) {
        // The list is kept by reference, so later changes to it show up in the item count and
        // names.
        this.mList = list;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }

    @Override
    public String getItem(int index) {
        return mList.get(index).getUserDeviceInfoDto().getName();
    }

    @Override
    public int indexOf(String o) {
        return 0;
    }
}
