package com.elrofen.app.blecontrol.bean.event.cmdevent;

import com.elrofen.app.blecontrol.protocol.analysis.RevResult;

/**
 * A device's answer to a command: the frame as received and its parsed RevResult.
 */
public class CmdRevEvent {

    public String cmdStr;
    public RevResult object;

    public CmdRevEvent(String cmdStr, RevResult object) {
        this.cmdStr = cmdStr;
        this.object = object;
    }
}
