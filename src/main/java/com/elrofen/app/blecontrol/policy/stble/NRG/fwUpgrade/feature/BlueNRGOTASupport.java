package com.elrofen.app.blecontrol.policy.stble.NRG.fwUpgrade.feature;

import com.st.BlueSTSDK.Utils.UUIDToFeatureMap;

import java.util.UUID;

/**
 * The characteristic a BlueNRG board takes its firmware image on, as feature "OTA". The id is
 * this app's own name for it (the vendor's is not known here).
 */
public class BlueNRGOTASupport {
    public static final UUID OTA_IMAGE = UUID.nameUUIDFromBytes("BlueNRG OTA image".getBytes());

    public static UUIDToFeatureMap getOTAFeatures() {
        UUIDToFeatureMap map = new UUIDToFeatureMap();
        map.put(OTA_IMAGE, "OTA");
        return map;
    }
}
