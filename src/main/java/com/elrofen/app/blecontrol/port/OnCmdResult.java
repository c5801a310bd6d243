/*
 * Callback passing a success flag plus an ErrorInfo describing the outcome.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.ErrorInfo;

/**
 * 指令返回应答结果
 */

public interface OnCmdResult {
    void CmdResultEvent(boolean isSuccess, ErrorInfo errorInfo);
}
