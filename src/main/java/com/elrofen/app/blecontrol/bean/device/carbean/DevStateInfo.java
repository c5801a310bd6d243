package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Self-check state of the CNF reply. soh arrives in tenths and is kept as a percentage.
 */
public class DevStateInfo {

    public int chargeMos;
    public int dischargeMos;
    public float soh;
    public int highTemp;
    public int lowTemp;
    public int mosTemp;
    public int otherTemp;
    public int loopTimes;
    public int accAd;
    public int leftAd;
    public int rightAd;
    public int brakeState;
}
