/*
 * Wraps one int connection state value, assigned once in the constructor.
 */
package com.elrofen.app.blecontrol.bean.event.knapsackevent;

public class CmdKnapConnectEvent {

    public int connectState;

    public CmdKnapConnectEvent(int connectState) {
        this.connectState = connectState;
    }
}
