package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Software and hardware versions of the meter (ble), controller and BMS from the VER group of the
 * ALC reply, and of the meter MCU from the ASV reply. All stay null until read.
 */
public class VersionInfo {

    public String bleSoftVersion;
    public String bleWareVersion;
    public String controlSoftVersion;
    public String controlWareVersion;
    public String bmsSoftVersion;
    public String bmsWareVersion;
    public String bleMcuSoftVersion;
    public String bleMcuHardVersion;
}
