/*
 * Lets the service drive any device presenter the same way: connect by MAC address, register link
 * and upgrade listeners, send commands or raw data, and start or stop a firmware upgrade from a
 * file path and a type string.
 */
package com.elrofen.app.blecontrol.policy.device;

import com.elrofen.app.blecontrol.instruct.BaseCmdFlag;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleConnectListener;
import com.elrofen.app.blecontrol.policy.device.controlstate.OnBleDataChangeListener;

/**
 * What BleService does with the presenter of the connected device (car, knapsack or helmet).
 */
public interface IClientOpreationSet {
    void connectDevice(String macAddress);

    void disconnect();

    void connectTimeOut();

    void setOnConnectListener(OnBleConnectListener connectListener);

    void setOnBleDataChangeListener(OnBleDataChangeListener dataChangeListener);

    boolean sendCmd(BaseCmdFlag cmdFlag, byte[] message);

    boolean updateData(byte[] message);

    void sendNormalData(byte[] message);

    void upgradeDeviceControl(String filePath, String updateType);

    void stopUpgradeDeviceControl();
}
