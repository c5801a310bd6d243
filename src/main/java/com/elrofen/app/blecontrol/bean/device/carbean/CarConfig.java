package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Riding parameters of the ECP group (ALC reply) and of car command 7. ybShowMode 1 is metric, 0
 * imperial. sMode is sent in place of maxLimitSpeed by most models.
 */
public class CarConfig {

    public int maxLimitSpeed;
    public int accMode;
    public int ybShowMode;
    public int reportInterval;
    public int standbyTime;
    public int sMode;
}
