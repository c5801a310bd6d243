package com.elrofen.app.blecontrol.bean.event;

/**
 * Asks the tab host to show tab postion; isForcedActivate is passed on after a forced activation.
 */
public class PageJump {

    public int postion;
    public boolean isForcedActivate;

    public PageJump(int postion) {
        this.postion = postion;
    }

    public PageJump(int postion, boolean isForcedActivate) {
        this.postion = postion;
        this.isForcedActivate = isForcedActivate;
    }
}
