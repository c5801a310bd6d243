package com.elrofen.app.blecontrol.bean.event;

/**
 * The current device was switched; type is the page of the new device (1 car, 5 knapsack,
 * 6 helmet).
 */
public class CutVechiceEvent {

    public int type;

    public CutVechiceEvent(int type) {
        this.type = type;
    }
}
