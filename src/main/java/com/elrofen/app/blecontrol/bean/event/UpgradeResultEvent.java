package com.elrofen.app.blecontrol.bean.event;

/**
 * Firmware transfer outcome: result 0 done, 1 failed, 2 progress (percent).
 */
public class UpgradeResultEvent {

    public int result;
    public String msg;
    public int percent;

    public UpgradeResultEvent(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }
}
