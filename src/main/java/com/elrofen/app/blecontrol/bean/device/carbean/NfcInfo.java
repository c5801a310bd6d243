package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * LNM reply: NFC key learning mode, key number, key type and the car's answer.
 */
public class NfcInfo {

    public int modeSign;
    public int keyNum;
    public int keyType;
    public int reply;
}
