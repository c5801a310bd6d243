/*
 * Pairs a command code with a number, both set by the constructor.
 */
package com.elrofen.app.blecontrol.bean.kanpsack;

public class KFingerprintConfig {

    public int cmd;
    public int no;

    public KFingerprintConfig(int cmd, int no) {
        this.cmd = cmd;
        this.no = no;
    }
}
