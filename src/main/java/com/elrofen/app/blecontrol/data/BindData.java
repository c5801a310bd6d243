/*
 * Keeps binding and BLE connection state as mutable statics shared across the app: identity
 * fields, the device and its GATT handle, a command counter starting at 1, and a retry count
 * starting at 3.
 */
package com.elrofen.app.blecontrol.data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BindData {
    public static int CMD_NO = 1;
    public static String imei;
    public static String time;
    public static String appVersion;
    public static String devModel;
    public static String publicKey;
    public static BluetoothDevice bleDevice;
    public static BluetoothGatt bleDevGatt;
    public static boolean IsSendUpdataInformation = false;
    public static int connectRetry = 3;
}
