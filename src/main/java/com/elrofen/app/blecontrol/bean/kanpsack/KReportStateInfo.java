/*
 * Snapshot of reported device state; isDispatchEvent compares it field by field with another
 * snapshot and reports whether any of its thirteen fields differs.
 */
package com.elrofen.app.blecontrol.bean.kanpsack;

public class KReportStateInfo {

    public int openState;
    public int inLedState;
    public int outLedConfig;
    /**
     * Starts as an empty string, so the equals call on it in isDispatchEvent works even on a fresh
     * instance.
     */
    public String inLedColor = "";
    public int disinfectState;
    public int disinfectTime;
    public int disinfectSurplus;
    public int battery;
    public int wireless;
    public int outLedState;
    public String outLedColor;
    public long errCode;
    public int fingerSize;

    /**
     * Requires a non-null srcInfo; returns true at the first differing field and false only when
     * all thirteen match, with strings compared by content through equals.
     */
    public boolean isDispatchEvent(KReportStateInfo srcInfo) {
        if (openState != srcInfo.openState) return true;
        if (inLedState != srcInfo.inLedState) return true;
        if (outLedConfig != srcInfo.outLedConfig) return true;
        if (!inLedColor.equals(srcInfo.inLedColor)) return true;
        if (disinfectState != srcInfo.disinfectState) return true;
        if (disinfectTime != srcInfo.disinfectTime) return true;
        if (disinfectSurplus != srcInfo.disinfectSurplus) return true;
        if (battery != srcInfo.battery) return true;
        if (wireless != srcInfo.wireless) return true;
        if (outLedState != srcInfo.outLedState) return true;
        if (!outLedColor.equals(srcInfo.outLedColor)) return true;
        if (errCode != srcInfo.errCode) return true;
        if (fingerSize != srcInfo.fingerSize) return true;
        return false;
    }
}
