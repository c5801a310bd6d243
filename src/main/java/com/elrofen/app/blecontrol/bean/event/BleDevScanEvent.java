package com.elrofen.app.blecontrol.bean.event;

/**
 * The older screens' scan event: requests 1 (scan) and 2 (stop), and 5 with a found BlueCarBean as
 * obj. The BleService in the tree answers bean.event.bledevevent.BleDevScanEvent with its own
 * device objects.
 */
public class BleDevScanEvent {

    public int code;
    public Object obj;

    public BleDevScanEvent(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
