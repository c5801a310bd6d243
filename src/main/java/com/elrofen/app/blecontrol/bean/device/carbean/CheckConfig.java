package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Vibration alarm mode and sensitivity of car command 23 (SIM).
 */
public class CheckConfig {

    public int mode;
    public int position;
}
