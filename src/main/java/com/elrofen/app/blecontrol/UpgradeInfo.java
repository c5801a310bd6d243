/*
 * Holds a code and a length as two public ints set by the constructor.
 */
package com.elrofen.app.blecontrol;

public class UpgradeInfo {
    public int code;
    public int length;

    public UpgradeInfo(int code, int length) {
        this.code = code;
        this.length = length;
    }
}
