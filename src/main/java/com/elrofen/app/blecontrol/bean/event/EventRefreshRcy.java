package com.elrofen.app.blecontrol.bean.event;

/**
 * Refresh the device list after an accessory was paired with the car; isPariBackPack when the
 * accessory is a knapsack, sn its serial number.
 */
public class EventRefreshRcy {

    public boolean isPariBackPack;
    public String sn;

    public EventRefreshRcy(boolean isPariBackPack, String sn) {
        this.isPariBackPack = isPariBackPack;
        this.sn = sn;
    }
}
