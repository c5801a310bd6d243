/*
 * Two-outcome callback: success carries an UpdateInformation, and failure carries an int code and
 * a message.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.UpdateInformation;

/**
 * Description ：ECU固件升级，返回升级包信息
 */
public interface OnHardwareUpdateBack {
    void backSuccess(UpdateInformation information);
    void backFailed(int errorCode, String errorMsg);
}
