/*
 * Pairs a command code with a turn mode; the no-argument constructor leaves both zero.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HShowMode {

    public int cmd = 0;
    public int turnMode = 0;

    public HShowMode() {
    }

    public HShowMode(int cmd, int turnMode) {
        this.cmd = cmd;
        this.turnMode = turnMode;
    }
}
