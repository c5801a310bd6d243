package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * NFC key request of car command 35 (LNM): mode 1 starts learning key num, 0 ends or removes.
 */
public class NfcKeyConfig {

    public int mode;
    public int num;

    public NfcKeyConfig(int mode, int num) {
        this.mode = mode;
        this.num = num;
    }
}
