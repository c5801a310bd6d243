package com.elrofen.app.blecontrol.bean.event.bledevevent;

/**
 * State of the BLE service as the control screens see it; obj carries detail when given.
 */
public class BleServiceStatus {

    public int code;
    public Object obj;

    public BleServiceStatus(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
