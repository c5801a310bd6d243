package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Battery figures of the CPA reply.
 */
public class BatteryInfo {

    public int electricity;
    public int batteryCapacity;
    public int batteryRating;
}
