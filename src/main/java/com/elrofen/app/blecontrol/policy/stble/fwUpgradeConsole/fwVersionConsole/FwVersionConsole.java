/*
 * getFwVersionConsole gives a console only for nodes that have the revision feature. After a
 * listener is set, readVersion asks the node to read that feature; when the value arrives, the
 * text is parsed and handed on with the caller's type tag. Text that does not parse is dropped
 * without notice, so the listener is not called for it.
 */
package com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.fwVersionConsole;

import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.FwVersion;

/**
 * Reads a node's firmware version from its firmware revision characteristic, text in the form
 * NAME_MCU_major.minor.patch or major.minor.patch (then the node's name is the board's).
 */
public class FwVersionConsole {
    private static final String FEATURE = "FirmwareRevision";

    public interface FwVersionListener {
        void onVersionRead(FwVersionConsole console, int type, FwVersion version);
    }

    private final Node node;
    private FwVersionListener listener;

    private FwVersionConsole(Node node) {
        this.node = node;
    }

    /**
     * null when the node does not show its firmware revision.
     */
    public static FwVersionConsole getFwVersionConsole(Node node) {
        return node.hasFeature(FEATURE) ? new FwVersionConsole(node) : null;
    }

    public void setLicenseConsoleListener(FwVersionListener listener) {
        this.listener = listener;
    }

    public boolean readVersion(int type) {
        return node.readFeature(FEATURE, (n, feature, value) -> {
            FwVersionBoard version = parse(new String(value).trim());
            // The listener is read once into a local, so the null check and the call see the same
            // value.
            FwVersionListener l = listener;
            if (version != null && l != null) {
                l.onVersionRead(this, type, version);
            }
        });
    }

    private FwVersionBoard parse(String text) {
        String[] parts = text.split("_");
        // The last underscore part must be three dot-separated integers; for example, "A_B_1.2.3"
        // gives name A, MCU B and version 1.2.3. Any count other than three underscore parts, such
        // as "1.2.3", uses the node's name and an empty MCU.
        String[] numbers = parts[parts.length - 1].split("\\.");
        if (numbers.length != 3) {
            return null;
        }
        try {
            return new FwVersionBoard(parts.length == 3 ? parts[0] : node.getName(), parts.length == 3 ? parts[1] : "",
                    Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
