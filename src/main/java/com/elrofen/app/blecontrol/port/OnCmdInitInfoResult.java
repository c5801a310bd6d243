/*
 * Callback delivering an ErrorInfo together with an InitInfo result in a single call.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.ErrorInfo;
import com.elrofen.app.blecontrol.bean.InitInfo;

/**
 * 指令返回车初始信息结果
 */

public interface OnCmdInitInfoResult {
    void CmdInitInfo(ErrorInfo errorInfo, InitInfo initInfo);
}
