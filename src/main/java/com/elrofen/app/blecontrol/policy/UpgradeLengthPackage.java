package com.elrofen.app.blecontrol.policy;

import com.elrofen.app.blecontrol.protocol.analysis.RevResult;

/**
 * Firmware update of the controller that starts with packet 0 (the file's header) instead of an
 * announcement. The controller asks for each next packet with URD=index and ends with
 * UDA=status: 5 done, 1 CRC error (resend from the index given), 2 same version, 3 wrong
 * hardware, 4 time-out.
 */
public class UpgradeLengthPackage extends UpgradeControl {

    public UpgradeLengthPackage(String path, OnControlUpgradeListener listener) {
        super(path, listener);
    }

    /**
     * type is the firmware kind: 0x0d same package, 0x0E MCU.
     */
    public void startUpdate(int type) {
        if (open(type)) {
            send(0);
        }
    }

    @Override
    public void dealRevResult(RevResult result) {
        if (!running) {
            return;
        }
        if ("URD".equals(result.cmdType)) {
            send((int) result.object);
            return;
        }
        int state = result.object == null ? -1 : (int) result.object;
        if (state == 5) {
            finish();
        } else if (state == 1) {
            send((int) result.object1);
        } else {
            fail(state, "UDA=" + state);
        }
    }

    private void send(int index) {
        if (index < 0) {
            fail(-1, "bad packet index");
        } else if (sendPacket(index)) {
            progress(frame.getPercent());
        }
    }

    public interface OnControlUpgradeListener extends UpgradeControl.OnControlUpgradeListener {
    }
}
