package com.elrofen.app.blecontrol.bean.event;

import com.amap.api.location.AMapLocation;

/**
 * A new location fix for the ride being recorded.
 */
public class TrackModifyEvent {

    public AMapLocation aMapLocation;

    public TrackModifyEvent(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }
}
