/*
 * Reacts to Bluetooth A2DP connection-state and bond-state broadcasts for the headset. A finished
 * bond hands the device to HeadSetManager to connect over A2DP. A connected or disconnected state
 * updates the current helmet object's headSetConnect flag and posts a BleHeadServiceStatus of 1 or
 * 2 on EventBus. Connecting, disconnecting, unbonded and bonding states only log the device name.
 */
package com.elrofen.app.blecontrol.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrofen.app.blecontrol.bean.event.BleHeadServiceStatus;
import com.elrofen.app.blecontrol.database.HeadSetManager;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description :  耳机广播接收
 */
public class HeadSetReceiver extends BroadcastReceiver {
    String TAG = "耳机蓝牙";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two actions below are handled; any other action leaves the switch without
        // effect. A switch on a String needs a non-null action.
        switch (intent.getAction()) {
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                // A missing state extra reads as -1, which matches no case, so nothing happens.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothA2dp.STATE_CONNECTING:
                        // Every branch reads the device from EXTRA_DEVICE and logs its name, so
                        // each expects that extra to be present.
                        BluetoothDevice btConnectingDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.i(TAG, "device: " + btConnectingDevice.getName() + " connecting");
                        break;
                    // Connected releases the A2DP proxy through HeadSetManager, posts status 1 and
                    // sets headSetConnect to true. Connecting only logs.
                    case BluetoothA2dp.STATE_CONNECTED:
                        BluetoothDevice btConnectingDevice1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        HeadSetManager.getInstance(context).disableAdapter();
                        EventBus.getDefault().post(new BleHeadServiceStatus(1));
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().headSetConnect = true;
                        Log.i(TAG, "device: " + btConnectingDevice1.getName() + " connected");
                        break;
                    // Disconnected clears headSetConnect and posts status 2. Here the flag is set
                    // before the event, while connected posts the event first.
                    case BluetoothA2dp.STATE_DISCONNECTED:
                        BluetoothDevice btConnectingDevice2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().headSetConnect = false;
                        EventBus.getDefault().post(new BleHeadServiceStatus(2));
                        Log.i(TAG, "device: " + btConnectingDevice2.getName() + " disconnected");
                        break;
                    case BluetoothA2dp.STATE_DISCONNECTING:
                        BluetoothDevice btConnectingDevice3 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.i(TAG, "device: " + btConnectingDevice3.getName() + " disconnecing");
                        break;
                }
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // A missing bond extra defaults to BOND_NONE, so it is logged as not bonded and
                // nothing else runs.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE);
                BluetoothDevice  btConnectingDevice4 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        Log.i(TAG, "Device:" + btConnectingDevice4.getName() + " not bonded.");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.i(TAG, "Device:" + btConnectingDevice4.getName() + " bonding.");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i(TAG, "Device:" + btConnectingDevice4.getName() + " bonded.");
                        // Only the bonded state starts a connection; HeadSetManager gets the
                        // "connect" mode and the newly bonded device.
                        HeadSetManager.getInstance(context).getBluetoothA2DP("connect",btConnectingDevice4);
                    // BOND_BONDED has no break and falls into default, which only breaks, so the
                    // outcome is the same.
                    default:
                        break;
                }
                break;
        }
    }
}
