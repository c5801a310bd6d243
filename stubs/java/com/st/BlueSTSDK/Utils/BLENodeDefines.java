package com.st.BlueSTSDK.Utils;

/**
 * Stand-in of BlueSTSDK's node definitions.
 */
public class BLENodeDefines {

    public static class FeatureCharacteristics {
        /**
         * Features the phone's own node server exports to a node; this stand-in exports none.
         */
        public static UUIDToFeatureMap getDefaultExportedFeature() {
            return new UUIDToFeatureMap();
        }
    }
}
