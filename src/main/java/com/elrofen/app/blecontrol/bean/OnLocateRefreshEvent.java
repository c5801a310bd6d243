/*
 * Wraps one AMapLocation so it can be passed on as a single event object.
 */
package com.elrofen.app.blecontrol.bean;

import com.amap.api.location.AMapLocation;

public class OnLocateRefreshEvent {
    public AMapLocation aMapLocation;

    public OnLocateRefreshEvent(AMapLocation location) {
        this.aMapLocation = location;
    }
}
