package com.elrofen.app.blecontrol.bean.event;

/**
 * An older screen's request to send car command cmd (CmdFlag numbering). The BleService in the tree
 * takes bean.event.cmdevent.CmdSendEvent, not this one.
 */
public class CmdSendEvent {

    public int cmd;

    public CmdSendEvent(int cmd) {
        this.cmd = cmd;
    }
}
