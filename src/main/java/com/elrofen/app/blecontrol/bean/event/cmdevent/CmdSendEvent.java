/*
 * Bundles a BaseCmdFlag, an int command code and an optional payload object.
 */
package com.elrofen.app.blecontrol.bean.event.cmdevent;

import com.elrofen.app.blecontrol.instruct.BaseCmdFlag;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;

public class CmdSendEvent {

    public BaseCmdFlag baseCmdFlag;
    public int cmd;
    public Object object;

    /**
     * Only this constructor increments the static CarCmdFlag.CMD_NO; it leaves all fields null or
     * zero.
     */
    public CmdSendEvent() {
        CarCmdFlag.CMD_NO++;
    }

    public CmdSendEvent(BaseCmdFlag baseCmdFlag, int cmd) {
        this.baseCmdFlag = baseCmdFlag;
        this.cmd = cmd;
    }

    public CmdSendEvent(BaseCmdFlag baseCmdFlag, int cmd, Object object) {
        this.baseCmdFlag = baseCmdFlag;
        this.cmd = cmd;
        this.object = object;
    }

}
