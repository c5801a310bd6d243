/*
 * Two UUIDs map to names here; BlueSTSDK maps UUIDs to feature classes.
 */
package com.st.BlueSTSDK.Features.standardCharacteristics;

import com.st.BlueSTSDK.Utils.UUIDToFeatureMap;

import java.util.UUID;

/**
 * Stand-in of BlueSTSDK's map of Bluetooth SIG standard characteristics.
 */
public class StdCharToFeatureMap extends UUIDToFeatureMap {
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public StdCharToFeatureMap() {
        put(FIRMWARE_REVISION, "FirmwareRevision");
        put(BATTERY_LEVEL, "Battery");
    }
}
