package com.elrofen.app.blecontrol.bean.event;

/**
 * Helmet headset (A2DP) state from HeadSetReceiver: 1 connected, 2 disconnected.
 */
public class BleHeadServiceStatus {

    public int code;

    public BleHeadServiceStatus(int code) {
        this.code = code;
    }
}
