package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Head light setting of car command 48 (LED=pwd,mode,num).
 */
public class HeadLightConfig {

    public int mode;
    public int num;

    public HeadLightConfig(int mode, int num) {
        this.mode = mode;
        this.num = num;
    }
}
