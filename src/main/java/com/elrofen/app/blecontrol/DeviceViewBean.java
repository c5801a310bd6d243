/*
 * A list row model for a multi-type list adapter. itemType picks the row layout: SHOW_VIEW is 0,
 * ADD_VIEW is 1 and ADD_VIEW_NULL is 2. deviceType holds a type string. Each constructor fills one
 * payload (backpack, user device info or helmet) or sets the isAddparts flag, and the other
 * payload fields stay null.
 */
package com.elrofen.app.blecontrol;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;

public class DeviceViewBean implements MultiItemEntity {
        private int itemType;
        public String deviceType;
        public boolean isAddparts=false;
        public DeviceMessageBean.HelmetBean helmetBean;
        public DeviceMessageBean.BackpackBean backpackBean;
        public DeviceMessageBean.UserDeviceInfoDtoBean bean;
        public static int SHOW_VIEW=0;
        public static int ADD_VIEW=1;
        public static int ADD_VIEW_NULL=2;

    public DeviceViewBean(int itemType, String deviceType, DeviceMessageBean.BackpackBean backpackBean) {
            this.itemType = itemType;
            this.deviceType=deviceType;
            this.backpackBean=backpackBean;
        }

    /**
     * Returns the itemType given to the constructor, which the adapter uses to pick the row
     * layout.
     */
    @Override
        public int getItemType() {
            return itemType;
        }

    /**
     * The connectType argument is stored in deviceType.
     */
    public DeviceViewBean( int itemType,  String connectType,DeviceMessageBean.UserDeviceInfoDtoBean deviceBean) {
        this.itemType = itemType;
        this.deviceType=connectType;
        this.bean = deviceBean;
    }

    /**
     * No payload bean is set here, so all three bean fields stay null.
     */
    public DeviceViewBean(int itemType, String parts, boolean isAddparts) {
            this.isAddparts=isAddparts;
            this.itemType = itemType;
            this.deviceType=parts;

        }

    public DeviceViewBean(int itemType, String parts, DeviceMessageBean.HelmetBean helmetBean) {
        this.helmetBean=helmetBean;
        this.itemType = itemType;
        this.deviceType=parts;
    }

}
