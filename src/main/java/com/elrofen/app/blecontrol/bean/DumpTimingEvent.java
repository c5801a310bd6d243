/*
 * Carries one showPercent value, set from the constructor's percent argument.
 */
package com.elrofen.app.blecontrol.bean;

public class DumpTimingEvent {
    public DumpTimingEvent(int percent) {
        this.showPercent = percent;
    }

    public int showPercent = 0;
}
