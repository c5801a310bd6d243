/*
 * Pairs an int command code with a success flag, both set by the constructor.
 */
package com.elrofen.app.blecontrol.bean.event.cmdevent;

public class CmdResultEvent {

    public int cmd;
    public boolean isSuccess;

    public CmdResultEvent(int cmd, boolean isSuccess) {
        this.cmd = cmd;
        this.isSuccess = isSuccess;
    }
}
