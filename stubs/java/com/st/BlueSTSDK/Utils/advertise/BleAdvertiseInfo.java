package com.st.BlueSTSDK.Utils.advertise;

import com.st.BlueSTSDK.Node;

/**
 * Stand-in of BlueSTSDK's parsed advertising data.
 */
public interface BleAdvertiseInfo {
    String getName();

    Node.Type getBoardType();
}
