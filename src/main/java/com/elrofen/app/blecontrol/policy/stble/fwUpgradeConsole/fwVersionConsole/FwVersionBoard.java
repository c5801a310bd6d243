/*
 * Adds a board name and an MCU type string to BlueSTSDK's major.minor.patch version; both are
 * fixed when the object is built and are only read through getters.
 */
package com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.fwVersionConsole;

import com.st.BlueSTSDK.Utils.FwVersion;

/**
 * Firmware version of a named board and its MCU.
 */
public class FwVersionBoard extends FwVersion {
    private final String name;
    private final String mcuType;

    public FwVersionBoard(String name, String mcuType, int major, int minor, int patch) {
        super(major, minor, patch);
        this.name = name;
        this.mcuType = mcuType;
    }

    public String getName() {
        return name;
    }

    public String getMcuType() {
        return mcuType;
    }
}
