package com.elrofen.app.blecontrol.policy.device.controlstate;

/**
 * Link state of a device presenter. disConnected: 0 disconnected, 1 connect failed, 2 timed out.
 */
public interface OnBleConnectListener {
    void connected();

    void disConnected(int errorCode);
}
