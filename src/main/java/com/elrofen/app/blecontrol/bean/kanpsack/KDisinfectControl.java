package com.elrofen.app.blecontrol.bean.kanpsack;

/**
 * UV disinfection switch of knapsack command 102 (CUR): on/off, duration in minutes, LED flag.
 */
public class KDisinfectControl {

    public int control;
    public int durationTime;
    public int ledOpen;

    public KDisinfectControl(int control, int durationTime, int ledOpen) {
        this.control = control;
        this.durationTime = durationTime;
        this.ledOpen = ledOpen;
    }
}
