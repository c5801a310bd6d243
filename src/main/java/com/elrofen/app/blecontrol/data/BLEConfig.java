package com.elrofen.app.blecontrol.data;

/**
 * The BLE password and serial number of the car the older screens work with (CarManagerControlDB
 * stores the password with the car), and the new name and password they ask the car to take.
 */
public class BLEConfig {

    public static String PWD = "";
    public static String SN = "";
    public static String NAME_NEW = "";
    public static String NEW_PWD = "";
}
