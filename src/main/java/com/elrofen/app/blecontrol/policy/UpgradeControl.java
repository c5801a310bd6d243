package com.elrofen.app.blecontrol.policy;

import com.elrofen.app.blecontrol.UpgradeInfo;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;

import java.io.IOException;

/**
 * Whole-unit firmware update of the controller, in UpgradeFrame packets. It announces the file
 * with URD (CarPackage 26, the number of 128-byte packets), then the controller asks for packets
 * with UAS=index; an index equal to the packet count means all arrived, a negative one that the
 * controller gave up.
 */
public class UpgradeControl {
    private final String path;
    private final OnControlUpgradeListener listener;
    protected UpgradeFrame frame;
    protected boolean running = false;
    private int sentIndex = -1;
    private int packCount;

    public UpgradeControl(String path, OnControlUpgradeListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void startUpdate() {
        if (!open(UpgradeFrame.TYPE_CONTROL)) {
            return;
        }
        packCount = (int) ((frame.getLength() + UpgradeFrame.MAX_DATA_LEN - 1) / UpgradeFrame.MAX_DATA_LEN);
        byte[] announce = new CarPackage(26, new UpgradeInfo(packCount, (int) frame.getLength()),
                CarCmdFlag.getCmdNo()).packageData();
        if (!listener.sendData(announce)) {
            fail(2, "send failed");
        }
    }

    public void stopUpdate() {
        running = false;
        if (frame != null) {
            frame.stop();
        }
    }

    public void dealRevResult(RevResult result) {
        if (!running) {
            return;
        }
        int index = (int) result.object;
        if (index >= packCount) {
            finish();
        } else if (index < 0) {
            fail(index, "UAS=" + index);
        } else if (sendPacket(index)) {
            progress(index * 100 / packCount);
        }
    }

    /**
     * Opens the file as a new set of frames of this type; false, with the listener told, when it
     * cannot be read.
     */
    protected boolean open(int type) {
        frame = new UpgradeFrame(type, path);
        frame.setOnUpgradeListener(msg -> listener.upgradeFailed(1, msg));
        frame.start();
        sentIndex = -1;
        running = frame.isStartUpgrade();
        return running;
    }

    /**
     * Sends packet index; the frames read forward, so an earlier index is reached from packet 0.
     */
    protected boolean sendPacket(int index) {
        try {
            byte[] data;
            if (index == sentIndex) {
                data = frame.getNowData();
            } else if (index == sentIndex + 1 && sentIndex >= 0) {
                data = frame.getNextData();
            } else {
                data = frame.getStartData();
                for (int i = 0; i < index; i++) {
                    data = frame.getNextData();
                }
            }
            sentIndex = index;
            if (data != null && listener.sendData(data)) {
                return true;
            }
            fail(2, "send failed");
        } catch (IOException e) {
            fail(1, e.toString());
        }
        return false;
    }

    protected void progress(int percent) {
        listener.updateProgress(percent);
    }

    protected void finish() {
        running = false;
        listener.upgradeSuccess();
    }

    protected void fail(int code, String reason) {
        running = false;
        listener.upgradeFailed(code, reason);
    }

    public interface OnControlUpgradeListener {
        void upgradeSuccess();

        void updateProgress(int percent);

        void upgradeFailed(int code, String reason);

        boolean sendData(byte[] data);
    }
}
