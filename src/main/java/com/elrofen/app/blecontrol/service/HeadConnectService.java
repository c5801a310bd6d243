/*
 * Holds a Bluetooth adapter, a target device and an A2DP profile proxy, and connects a device over
 * A2DP. getBluetoothA2DP asks the adapter for the A2DP proxy and stores it when the asynchronous
 * callback arrives. connect does nothing until that proxy is set, then calls the proxy's
 * non-public connect(BluetoothDevice) by reflection.
 */
package com.elrofen.app.blecontrol.service;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;

import com.elrofen.baseapp.view.service.BaseService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//连接已配对的设备
public class HeadConnectService extends BaseService {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothA2dp mBluetoothA2dp;
    private BroadcastReceiver mBroadcastReceiver;

    private void getBluetoothA2DP() {
        // Returns once a proxy is held, so later calls do not request another.
        if (mBluetoothA2dp != null) {
            return;
        }
        mBluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Only an A2DP callback is cast and kept; any other profile is ignored.
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.A2DP);
    }

    private void createBond(BluetoothDevice device) {
        device.createBond();
    }
    // 通过反射调用A2DP的隐藏connect方法
    private void connect(BluetoothDevice device) {
        // Returns quietly until the proxy callback has set mBluetoothA2dp, so a call made before
        // that callback arrives has no effect.
        if (mBluetoothA2dp == null) {
            return;
        }
        if (device == null) {
            return;
        }
        try {
            // getDeclaredMethod searches only the proxy's own runtime class, not its superclasses;
            // setAccessible lets a non-public method be invoked.
            Method connect = mBluetoothA2dp.getClass().getDeclaredMethod("connect",
                    BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(mBluetoothA2dp, device);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Reflection failures are printed and swallowed, so the caller gets no sign that the
            // connect did not happen.
            e.printStackTrace();
        }
    }

}
