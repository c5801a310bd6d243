/*
 * Carries a single int connection state, set by the constructor.
 */
package com.elrofen.app.blecontrol.bean.event.helemetevent;

public class CmdHelmetConnectEvent {

    public int connectState;

    public CmdHelmetConnectEvent(int connectState) {
        this.connectState = connectState;
    }
}
