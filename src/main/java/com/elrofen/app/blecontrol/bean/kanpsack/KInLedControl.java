package com.elrofen.app.blecontrol.bean.kanpsack;

/**
 * Inner light timing of knapsack command 108 (PLG).
 */
public class KInLedControl {

    public int cmd;
    public int openTime;
    public int closeTime;
}
