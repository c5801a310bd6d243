/*
 * Holds front and rear LED int values, both required by the only constructor.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HTestLedControl {

    public int frontLed;
    public int rearLed;

    public HTestLedControl(int frontLed, int rearLed) {
        this.frontLed = frontLed;
        this.rearLed = rearLed;
    }
}
