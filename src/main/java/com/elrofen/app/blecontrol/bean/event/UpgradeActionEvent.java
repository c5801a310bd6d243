package com.elrofen.app.blecontrol.bean.event;

/**
 * Firmware action for BleService. type 0 whole unit, 1 MCU, 3 same-package; action 0 starts and
 * any other value stops; path is the firmware file.
 */
public class UpgradeActionEvent {

    public int type;
    public int action;
    public String path;

    public UpgradeActionEvent(int type, int action, String path) {
        this.type = type;
        this.action = action;
        this.path = path;
    }
}
