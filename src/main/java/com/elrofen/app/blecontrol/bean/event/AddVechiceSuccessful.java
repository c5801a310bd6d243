package com.elrofen.app.blecontrol.bean.event;

/**
 * Posted when a device was added and connected; isForcedActivate when it was bound by forced
 * activation.
 */
public class AddVechiceSuccessful {

    public boolean isForcedActivate;

    public AddVechiceSuccessful(boolean isForcedActivate) {
        this.isForcedActivate = isForcedActivate;
    }
}
