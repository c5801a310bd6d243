package com.elrofen.app.blecontrol.policy.stble.STM32WB.p2pDemo;

import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.UUIDToFeatureMap;

import java.util.UUID;

/**
 * The STM32WB peer-to-peer demo board (a Nucleo): its LED and switch characteristics. The ids are
 * this app's own names for them.
 */
public class Peer2PeerDemoConfiguration {
    public static final UUID LED = UUID.nameUUIDFromBytes("STM32WB P2P led".getBytes());
    public static final UUID SWITCH = UUID.nameUUIDFromBytes("STM32WB P2P switch".getBytes());

    public static boolean isValidDeviceNode(Node node) {
        return node.getType() == Node.Type.NUCLEO;
    }

    public static UUIDToFeatureMap getCharacteristicMapping() {
        UUIDToFeatureMap map = new UUIDToFeatureMap();
        map.put(LED, "Led");
        map.put(SWITCH, "Switch");
        return map;
    }
}
