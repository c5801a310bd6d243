package com.elrofen.app.blecontrol.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens system screens on behalf of the app.
 */
public class ExternalViewUtils {

    /**
     * Request code of the Bluetooth request; the callers' onActivityResult handle 101.
     */
    private static final int REQUEST_OPEN_BLE = 101;

    /**
     * Asks the user to switch Bluetooth on (system dialog, answered in onActivityResult with
     * request code 101). Where the dialog can't be shown, the Bluetooth settings open instead.
     */
    public static void jumpToBleOpenView(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_OPEN_BLE);
        } catch (ActivityNotFoundException | SecurityException e) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
