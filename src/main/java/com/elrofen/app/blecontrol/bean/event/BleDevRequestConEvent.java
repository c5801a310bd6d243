package com.elrofen.app.blecontrol.bean.event;

/**
 * The older screens' connection event: requests 0 (connect to mac) and 1 (disconnect), and the
 * states 2 connected, 3 connect failed, 4 disconnected, 5 disconnect failed. The BleService in the
 * tree takes BleDevConActionEvent instead.
 */
public class BleDevRequestConEvent {

    public int code;
    public String mac;

    public BleDevRequestConEvent(int code, String mac) {
        this.code = code;
        this.mac = mac;
    }
}
