/*
 * Callback whose single method passes an ErrorInfo and a CarRunState together.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.ErrorInfo;

public interface OnCmdReport {
    void CmdReportEvent(ErrorInfo errorInfo, CarRunState carRunState);
}
