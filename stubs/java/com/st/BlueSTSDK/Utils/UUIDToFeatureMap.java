package com.st.BlueSTSDK.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in of BlueSTSDK's feature map: characteristic UUID to feature name.
 */
public class UUIDToFeatureMap extends HashMap<UUID, String> {
}
