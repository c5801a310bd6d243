package com.elrofen.app.blecontrol.bean.device;

/**
 * Password sent as the first field of every car, knapsack and helmet command frame. It starts as
 * the devices' default connection password, the same default as OKAIDevice.pwd.
 */
public class DeviceBase {

    public static String PWD = "OKAIYLBT";
}
