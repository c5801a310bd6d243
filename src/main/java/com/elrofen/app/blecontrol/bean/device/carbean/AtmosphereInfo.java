package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Ambient light state read with ATL?: style, colour (RRGGBB, no '#') and speed of the five groups
 * default, ride, standby, recharge and lock. mCurMode is the group the last ATL reply changed.
 */
public class AtmosphereInfo {

    public int mode;
    public String color;
    public int speed;

    public int modeRide;
    public String colorRide;
    public int speedRide;

    public int modeStandby;
    public String colorStandby;
    public int speedStandby;

    public int modeRecharge;
    public String colorRecharge;
    public int speedRecharge;

    public int modeLock;
    public String colorLock;
    public int speedLock;

    public int mCurMode;
}
