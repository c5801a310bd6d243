/*
 * Base for each device the app tracks over Bluetooth LE: it keeps the address, name, serial,
 * connection password and Android Bluetooth handles, and each subclass supplies a numeric type
 * code through getDeviceType.
 */
package com.elrofen.app.blecontrol.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public abstract class OKAIDevice {
    //MAC 地址
    public String macAddress;
    //蓝牙名称
    public String type = "";
    //车具连接是的计密码
    public String pwd = "OKAIYLBT";
    //车具的SN
    public String sn = "";
    //名称
    public String name ;
    //设备类型
    public abstract int getDeviceType();
    //是否连接、配对成功标识
    public boolean isConnected = false;
    public boolean isPari = false;
    //记录是不是自己人
    public boolean isNotOwner = false;

    /**
     * conAction defaults to 0, which equals CON_ACTION_NONE; these codes are per-instance finals,
     * not static.
     */
    public final int CON_ACTION_NONE = 0;
    public final int CON_ACTION_CONNECT = 1;
    public final int CON_ACTION_DISCONNECT = 2;
    //连接后的状态
    public int conAction;

    public BluetoothDevice device;
    public BluetoothGatt gatt;

}
