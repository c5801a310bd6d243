package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Broadcast settings of the CON group (ALC reply) and of car command 1. PWD is the password sent
 * with command 1, not DeviceBase.PWD.
 */
public class BluetoothConfig {

    public String sn;
    public int broadInterval;
    public int broadDuration;
    public int minConInterval;
    public int maxConInterval;
    public String PWD;
}
