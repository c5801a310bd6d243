/*
 * Two-outcome callback: success passes a BlueCarBean, and failure passes a String.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.BlueCarBean;

/**
 * 监听扫描结果
 */

public interface OnScanDevState {
    void onScanSuccess(BlueCarBean blueCarBean);
    void onScanFail(String string);
}
