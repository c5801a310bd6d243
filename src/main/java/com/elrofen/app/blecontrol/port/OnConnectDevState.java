/*
 * Callback giving a connected flag and the mac string it applies to.
 */
package com.elrofen.app.blecontrol.port;

/**
 * 监听连接蓝牙的返回结果
 */

public interface OnConnectDevState {
    void connectState(boolean isConnect, String mac);
}
