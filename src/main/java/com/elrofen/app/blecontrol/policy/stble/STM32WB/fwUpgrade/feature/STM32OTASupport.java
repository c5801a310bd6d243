package com.elrofen.app.blecontrol.policy.stble.STM32WB.fwUpgrade.feature;

import com.st.BlueSTSDK.Utils.UUIDToFeatureMap;

import java.util.UUID;

/**
 * The characteristic an STM32WB board takes its firmware image on, as feature "OTA". The id is
 * this app's own name for it (the vendor's is not known here).
 */
public class STM32OTASupport {
    public static final UUID OTA_IMAGE = UUID.nameUUIDFromBytes("STM32WB OTA image".getBytes());

    public static UUIDToFeatureMap getOTAFeatures() {
        UUIDToFeatureMap map = new UUIDToFeatureMap();
        map.put(OTA_IMAGE, "OTA");
        return map;
    }
}
