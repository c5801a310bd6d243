/*
 * Thin static wrappers over BlueSTSDK Node calls. disconnectAllNodes walks the nodes Manager knows
 * and disconnects only those still connected. The context parameters of the disconnect methods are
 * not used.
 */
package com.elrofen.app.blecontrol.policy.stble;

import android.content.Context;

import com.st.BlueSTSDK.Manager;
import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.ConnectionOption;

/**
 * Opens and closes the connections to ST nodes for the firmware upload.
 */
public class NodeConnectionService {

    public static void connect(Context context, Node node, ConnectionOption option) {
        node.connect(context, option);
    }

    public static void disconnect(Context context, Node node) {
        node.disconnect();
    }

    public static void disconnectAllNodes(Context context) {
        for (Node node : Manager.getSharedInstance().getNodes()) {
            if (node.isConnected()) {
                node.disconnect();
            }
        }
    }
}
