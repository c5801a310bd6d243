package com.elrofen.app.blecontrol.bean.event;

/**
 * Posted on each accepted CCF report: code 0 while the car moves (screens are blocked by
 * BanRideActivity), 1 when it stands still.
 */
public class BanClickEvent {

    public int code;

    public BanClickEvent(int code) {
        this.code = code;
    }
}
