/*
 * Pairs a command string with a RevResult object, both set by the constructor and exposed
 * publicly.
 */
package com.elrofen.app.blecontrol.bean.event.cmdevent;

import com.elrofen.app.blecontrol.protocol.analysis.RevResult;

public class CmdReportEvent {

    public String cmdStr;
    public RevResult revResult;

    public CmdReportEvent(String strCmd, RevResult revResult) {
        cmdStr = strCmd;
        this.revResult = revResult;
    }
}
