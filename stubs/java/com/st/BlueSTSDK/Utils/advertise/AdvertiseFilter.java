package com.st.BlueSTSDK.Utils.advertise;

/**
 * Stand-in of BlueSTSDK's advertise filter (the SDK is not served): reads one
 * device's raw advertising data and returns what it found, or null when the data is not its kind.
 */
public interface AdvertiseFilter {
    BleAdvertiseInfo filter(byte[] advData);
}
