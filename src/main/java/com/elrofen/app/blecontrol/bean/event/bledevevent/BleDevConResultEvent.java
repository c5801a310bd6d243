package com.elrofen.app.blecontrol.bean.event.bledevevent;

/**
 * Connection result: 1 connected, 2 connect failed, 3 disconnected; screens add 4 (timed out) and
 * 5 (ST scan ended). obj is the device when known.
 */
public class BleDevConResultEvent {

    public int code;
    public Object obj;

    public BleDevConResultEvent(int code) {
        this.code = code;
    }

    public BleDevConResultEvent(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
