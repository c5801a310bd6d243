package com.elrofen.app.blecontrol.bean.helemet;

/**
 * Front and rear brightness sent with helmet command 0x35 (LEC).
 */
public class HLedConfig {

    public int frontMode;
    public int frontLight;
    public int rearMode;
    public int rearLight;

    public HLedConfig(int frontMode, int frontLight, int rearMode, int rearLight) {
        this.frontMode = frontMode;
        this.frontLight = frontLight;
        this.rearMode = rearMode;
        this.rearLight = rearLight;
    }
}
