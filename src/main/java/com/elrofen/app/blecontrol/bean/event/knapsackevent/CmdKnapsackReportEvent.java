/*
 * Couples a command string with its RevResult; the constructor assigns both and they stay public,
 * mutable fields.
 */
package com.elrofen.app.blecontrol.bean.event.knapsackevent;

import com.elrofen.app.blecontrol.protocol.analysis.RevResult;

public class CmdKnapsackReportEvent {

    public String cmdStr;
    public RevResult revResult;

    public CmdKnapsackReportEvent(String strCmd, RevResult revResult) {
        this.cmdStr = strCmd;
        this.revResult = revResult;
    }
}
