package com.elrofen.app.blecontrol.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the phone's Bluetooth (registered by the control tabs and HelmetConfigActivity for
 * ACTION_STATE_CHANGED, ACL_CONNECTED and ACL_DISCONNECTED) and posts BleServiceStatus:
 * 4 when the adapter is switched on (scan and reconnect), 5 when it is switched off, 2 when the
 * link to the current car, knapsack or helmet drops.
 */
public class BluetoothMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothMonitorReceiver";
    /**
     * Several screens register a receiver at once; the code last posted is shared so that one
     * broadcast is posted once.
     */
    private static int lastCode = -1;
    private static String lastAddress;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    post(4);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    post(5);
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                if (isCurrentDevice(intent)) {
                    lastCode = 0;
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                if (isCurrentDevice(intent)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (lastCode == 2 && !device.getAddress().equals(lastAddress)) {
                        lastCode = -1;
                    }
                    lastAddress = device.getAddress();
                    post(2);
                }
                break;
        }
    }

    private void post(int code) {
        if (code == lastCode) {
            return;
        }
        lastCode = code;
        LogUtils.i(TAG, "Bluetooth status " + code);
        EventBus.getDefault().post(new BleServiceStatus(code, null));
    }

    private boolean isCurrentDevice(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return false;
        }
        OkDeviceManagerUtils manager = OkDeviceManagerUtils.getInstance();
        return sameAddress(manager.getCurrentCarObject(), device)
                || sameAddress(manager.getCurrentKnapsackObject(), device)
                || sameAddress(manager.getCurrentHelemetObject(), device);
    }

    private boolean sameAddress(OKAIDevice okaiDevice, BluetoothDevice device) {
        return okaiDevice != null && okaiDevice.device != null
                && device.getAddress().equals(okaiDevice.device.getAddress());
    }
}
