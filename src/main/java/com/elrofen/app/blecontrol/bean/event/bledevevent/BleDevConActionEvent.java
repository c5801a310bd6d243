package com.elrofen.app.blecontrol.bean.event.bledevevent;

/**
 * Connection request to BleService: 0 connect obj (an OKAIDevice), 1 disconnect, 2 connect timed out.
 */
public class BleDevConActionEvent {

    public int code;
    public Object obj;

    public BleDevConActionEvent(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
