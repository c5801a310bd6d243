/*
 * Callback delivering an ErrorInfo alongside a LockStateInfo, with both passed in one call.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.ErrorInfo;
import com.elrofen.app.blecontrol.bean.LockStateInfo;

/**
 * 指令返回车锁状态结果
 */

public interface OnCmdLockState {
    void CmdLockState(ErrorInfo errorInfo, LockStateInfo lockStateInfo);
}
