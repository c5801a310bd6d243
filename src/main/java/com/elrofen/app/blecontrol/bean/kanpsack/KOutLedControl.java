package com.elrofen.app.blecontrol.bean.kanpsack;

/**
 * One light timer for knapsack command 104 (CLP): cmd 0 disable, 1 enable, 2 write, 3 delete;
 * num is the 1-based timer slot, openWeek the weekday mask as hex text.
 */
public class KOutLedControl {

    public int cmd;
    public int num;
    public String openWeek;
    public int openHour;
    public int openMin;
    public int closeHour;
    public int closeMin;

    public KOutLedControl(int cmd, int num, String openWeek, int openHour, int openMin, int closeHour, int closeMin) {
        this.cmd = cmd;
        this.num = num;
        this.openWeek = openWeek;
        this.openHour = openHour;
        this.openMin = openMin;
        this.closeHour = closeHour;
        this.closeMin = closeMin;
    }
}
