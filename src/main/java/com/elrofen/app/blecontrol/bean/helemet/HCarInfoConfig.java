/*
 * Holds six public int car readings such as brakes and speed, defaulting to zero.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HCarInfoConfig {

    public int carState = 0;
    public int accValue = 0;
    public int leftBrake = 0;
    public int rightBrake = 0;
    public int speedValue = 0;
    public int speedUnit = 0;
}
