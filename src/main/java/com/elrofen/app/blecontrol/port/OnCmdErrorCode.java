/*
 * Callback reporting a success flag, an error-code string and an ErrorInfo object.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.ErrorInfo;

/**
 * 返回指令错误码
 */

public interface OnCmdErrorCode {
    void CmdErrorCode(boolean isSuccess, String errorCode, ErrorInfo errorInfo);
}
