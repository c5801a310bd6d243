package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * The car's configuration as read with ALC (groups CON, CAP, XWM, ECP, VER), plus the last fault
 * report and the ambient light setting last sent. Every group starts as an empty object, because
 * the parsers and screens write into them without null checks.
 */
public class ReportInfo {

    public BluetoothConfig bluetoothConfig = new BluetoothConfig();
    public DesignConfig designConfig = new DesignConfig();
    //XWM mode
    public int mode;
    public CarConfig carConfig = new CarConfig();
    public VersionInfo versionInfo = new VersionInfo();
    public ErrInfo info = new ErrInfo();
    public AtmosphereConfig atmosphereConfig = new AtmosphereConfig();
}
