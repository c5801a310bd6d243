package com.elrofen.app.blecontrol.policy.device.controlstate;

import com.elrofen.app.blecontrol.protocol.analysis.RevResult;

/**
 * Upgrade replies (RevResult type 3) of a device presenter.
 */
public interface OnBleDataChangeListener {
    void revUpgradeData(RevResult result);
}
